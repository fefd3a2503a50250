// Stand-in for the camera vendor's P2P SDK: P2PHandler sends the app's requests to the devices. No device and
// no P2P network can be reached here, so each device id gets a small in-memory device that keeps what the app
// sets and answers each request from that, later on the main thread (as the network would), through the
// IP2PListener given to p2pInit. A device whose password was never set accepts any password.
package com.p2p.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class P2PHandler {

    /** Every answer comes this many milliseconds after its request (tests: ShadowLooper.idleFor). */
    public static final int ANSWER_DELAY = 100;

    /** The newest firmware, which a device updates to. */
    static final String NEWEST_FIRMWARE = "13.0.2.6";

    /** Order of the remote switches (digit of their set command "10" + digit + state) in a read answer. */
    private static final int[] REMOTE_READ_ORDER = {2, 3, 4, 6, 7, 5};

    private static P2PHandler manager;

    private IP2PListener listener;
    private final Map<String, Device> devices = new HashMap<>();
    private int msgId = 0;
    private String callId;
    private boolean callAccepted;
    private int callSerial;

    /** The state of one device. */
    private static class Device {
        String password;
        String visitorPassword;
        boolean prepoints = true, alarmCenter = true, defenceArea = true;
        int failNext;
        int type = 7, scale = 1, videoMode = 5, viewers;
        int defence, record;
        long recordStart;
        List<String> recordFiles = new ArrayList<>();
        int presets;
        boolean[][] learned = new boolean[9][8];
        int[][] switches = new int[8][8];
        byte[][] bindings = new byte[8][8];
        Map<String, String> customStates = new HashMap<>();
        int acState, acPort;
        String acAddress = "", acUserId = "";
        String firmware = "13.0.1.10";
        int uboot = 16, kernel = 28, rootfs = 6;

        Device() {
            for (byte[] b : bindings) Arrays.fill(b, (byte) -1);
        }

        boolean isOwner(String pwd) {
            return password == null || password.equals(pwd);
        }

        boolean isVisitor(String pwd) {
            return visitorPassword != null && visitorPassword.equals(pwd);
        }

        String custom(String code) {
            String s = customStates.get(code);
            return s == null ? "0" : s;
        }
    }

    /** An answer of a device that accepted the request. */
    private interface Answer {
        void answer(Device d, IP2PListener l);
    }

    public static synchronized P2PHandler getInstance() {
        if (manager == null) manager = new P2PHandler();
        return manager;
    }

    public void p2pInit(Context context, IP2PListener listener) {
        this.listener = listener;
    }

    private Device device(String id) {
        Device d = devices.get(id);
        if (d == null) {
            d = new Device();
            devices.put(id, d);
        }
        return d;
    }

    private void later(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ANSWER_DELAY);
    }

    /** Whether a request sent now to the device gets lost (failNextRequest). */
    private boolean lost(String id) {
        Device d = device(id);
        if (d.failNext == 0) return false;
        d.failNext--;
        return true;
    }

    /** A request that needs the device's password: acknowledged (9998 lost, 9999 wrong password, 9997) and answered. */
    private void request(final int request, final String id, final String pwd, final int mid, final Answer answer) {
        final boolean lost = lost(id);
        later(() -> {
            if (listener == null) return;
            Device d = device(id);
            if (lost) {
                listener.vRetAck(request, id, mid, 9998);
            } else if (!d.isOwner(pwd)) {
                listener.vRetAck(request, id, mid, 9999);
            } else {
                listener.vRetAck(request, id, mid, 9997);
                answer.answer(d, listener);
            }
        });
    }

    // ---- watching ----

    public void checkPassword(final String contactId, final String password) {
        final boolean lost = lost(contactId);
        later(() -> {
            if (listener == null) return;
            Device d = device(contactId);
            int result;
            if (lost) {
                result = 9998;
            } else if (d.isOwner(password)) {
                result = 9997;
            } else if (d.isVisitor(password)) {
                result = 9996;
            } else {
                result = 9999;
            }
            listener.vRetAck(IP2PListener.REQ_CHECK_PASSWORD, contactId, 0, result);
        });
    }

    public void call(String threeNum, final String password, boolean isOutCall, int type, final String callId,
                     String ipFlag, String pushMesg) {
        endCall();
        this.callId = callId;
        final int serial = callSerial;
        later(() -> {
            if (listener == null || serial != callSerial) return;
            Device d = device(callId);
            if (!d.isOwner(password) && !d.isVisitor(password)) {
                endCall();
                listener.vReject(callId, IP2PListener.REASON_PASSWORD_ERROR);
                return;
            }
            callAccepted = true;
            d.viewers++;
            listener.vAccept(callId, d.type, d.scale);
            listener.vResolutionChange(callId, d.videoMode);
            listener.vMonitorNumberChange(callId, d.viewers);
            later(() -> {
                if (listener != null && serial == callSerial) listener.vReady(callId);
            });
        });
    }

    /** Connection by RTSP to a device's address: the handler gets message 1 when the device accepts, else 0. */
    public void RTSPConnect(String threeNum, final String password, boolean isOutCall, int type, final String callId,
                            String ipFlag, String pushMesg, String ipAddress, final Handler handler) {
        // ipAddress is ignored here. The answer comes from the in-memory device of callId after
        // ANSWER_DELAY, where a real RTSP connection would go to that address.
        later(() -> {
            Device d = device(callId);
            handler.sendEmptyMessage(d.isOwner(password) || d.isVisitor(password) ? 1 : 0);
        });
    }

    /** Ends the current call. */
    public void reject() {
        endCall();
    }

    private void endCall() {
        if (callId != null && callAccepted) device(callId).viewers--;
        callId = null;
        callAccepted = false;
        callSerial++;
    }

    /** Audio and picture of the call: the stand-in streams nothing, so there is nothing to open. */
    public void openAudioAndStartPlaying(int mode) {
    }

    /** Hands the stream's raw data to the recorder: the stand-in streams nothing. */
    public void setRecvAVDataEnable(boolean enable) {
    }

    /** Video mode of the current call: 7 HD, 5 SD, 6 LD. */
    public void setVideoMode(final int mode) {
        final String id = callId;
        if (id == null || !callAccepted) return;
        final int serial = callSerial;
        later(() -> {
            if (listener == null || serial != callSerial) return;
            Device d = device(id);
            d.videoMode = mode;
            listener.vResolutionChange(id, d.videoMode);
        });
    }

    // ---- settings ----

    public void getDefenceStates(final String contactId, String password) {
        request(IP2PListener.REQ_GET_DEFENCE_STATES, contactId, password, 0,
                (d, l) -> l.vRetRemoteDefence(contactId, d.defence));
    }

    public void setRemoteDefence(final String contactId, String password, final int state) {
        request(IP2PListener.REQ_SET_REMOTE_DEFENCE, contactId, password, 0, (d, l) -> {
            d.defence = state;
            l.vRetRemoteDefence(contactId, d.defence);
        });
    }

    /** Recording on the device's card: each recording (1, then 0) leaves one file named by its start. */
    public void setRemoteRecord(final String contactId, String password, final int state) {
        request(IP2PListener.REQ_SET_REMOTE_RECORD, contactId, password, 0, (d, l) -> {
            if (state == 1 && d.record == 0) {
                d.recordStart = System.currentTimeMillis();
            } else if (state == 0 && d.record == 1) {
                d.recordFiles.add(new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
                        .format(new Date(d.recordStart)) + ".av");
            }
            d.record = state;
            l.vRetRemoteRecord(contactId, d.record);
        });
    }

    public void getNpcSettings(final String contactId, String password) {
        request(IP2PListener.REQ_GET_NPC_SETTINGS, contactId, password, 0, (d, l) -> {
            l.vRetRemoteDefence(contactId, d.defence);
            l.vRetRemoteRecord(contactId, d.record);
            int visitor = 0;
            try {
                if (d.visitorPassword != null) visitor = Integer.parseInt(d.visitorPassword);
            } catch (NumberFormatException e) {
                visitor = 0;
            }
            l.vRetVisitorPassword(contactId, visitor);
        });
    }

    public void getDeviceVersion(final String contactId, String password) {
        request(IP2PListener.REQ_GET_DEVICE_INFO, contactId, password, 0,
                (d, l) -> l.vRetDeviceInfo(contactId, 1, d.firmware, d.uboot, d.kernel, d.rootfs));
    }

    public void getDeviceUpdateInfo(final String contactId, String password) {
        request(IP2PListener.REQ_CHECK_DEVICE_UPDATE, contactId, password, 0,
                (d, l) -> l.vRetDeviceUpdateInfo(contactId, d.firmware.equals(NEWEST_FIRMWARE) ? 0 : 1,
                        d.firmware, NEWEST_FIRMWARE));
    }

    public void doDeviceUpdate(final String contactId, String password) {
        request(IP2PListener.REQ_DO_DEVICE_UPDATE, contactId, password, 0, (d, l) -> {
            boolean updated = !d.firmware.equals(NEWEST_FIRMWARE);
            d.firmware = NEWEST_FIRMWARE;
            l.vRetDoDeviceUpdate(contactId, updated ? 1 : 0, d.firmware);
        });
    }

    public void getRecordFiles(final String contactId, String password) {
        request(IP2PListener.REQ_GET_PLAYBACK_FILES, contactId, password, 0,
                (d, l) -> l.vRetRecordFiles(contactId, d.recordFiles.toArray(new String[0])));
    }

    /** The first password of a device that has none (a device found by the LAN search with flag 1). */
    public void setInitPassword(final String contactId, final String newPassword) {
        later(() -> {
            if (listener == null) return;
            Device d = device(contactId);
            int result = 1;
            if (d.password == null) {
                d.password = newPassword;
                result = 0;
            }
            listener.vRetSetInitPassword(contactId, result);
        });
    }

    // ---- defence areas ----

    public void getDefenceArea(final String contactId, String password) {
        request(IP2PListener.REQ_GET_DEFENCE_AREA, contactId, password, 0, (d, l) -> {
            ArrayList<int[]> data = new ArrayList<>();
            for (boolean[] group : d.learned) {
                int[] status = new int[8];
                for (int i = 0; i < 8; i++) status[i] = group[i] ? 0 : 1;
                data.add(status);
            }
            l.vRetDefenceArea(contactId, 1, data);
        });
    }

    /** Learns (type 0) or clears (type 1) the code of one item; group 0 is the remote controls, 1..8 the areas. */
    public void setDefenceAreaState(final String contactId, String password, final int group, final int item,
                                    final int type) {
        request(IP2PListener.REQ_SET_DEFENCE_AREA, contactId, password, 0, (d, l) -> {
            if (!d.defenceArea) {
                l.vRetSetDefenceArea(contactId, 41, group, item);
                return;
            }
            d.learned[group][item] = type == 0;
            if (group > 0) d.switches[group - 1][item] = type == 0 ? 1 : 0;
            l.vRetSetDefenceArea(contactId, 0, group, item);
        });
    }

    public void clearDefenceAreaState(final String contactId, String password, final int group) {
        request(IP2PListener.REQ_CLEAR_DEFENCE_AREA, contactId, password, 0, (d, l) -> {
            if (!d.defenceArea) {
                l.vRetClearDefenceArea(contactId, 41);
                return;
            }
            Arrays.fill(d.learned[group], false);
            if (group > 0) Arrays.fill(d.switches[group - 1], 0);
            l.vRetClearDefenceArea(contactId, 0);
        });
    }

    public void getDefenceAreaAlarmSwitch(final String contactId, String password) {
        request(IP2PListener.REQ_GET_SENSOR_SWITCH, contactId, password, 0, (d, l) -> {
            if (!d.defenceArea) {
                l.vRetDeviceNotSupport(contactId);
                return;
            }
            ArrayList<int[]> data = new ArrayList<>();
            for (int[] group : d.switches) {
                int[] states = new int[8];
                for (int i = 0; i < 8; i++) states[7 - i] = group[i];
                data.add(states);
            }
            l.vRetSensorSwitch(contactId, 1, data);
        });
    }

    /** Switches a sensor on (1) or off (0); group is 0..7 for the areas 1..8. */
    public void setDefenceAreaAlarmSwitch(final String contactId, String password, final int state,
                                          final int group, final int item) {
        request(IP2PListener.REQ_SET_SENSOR_SWITCH, contactId, password, 0, (d, l) -> {
            if (!d.defenceArea) {
                l.vRetDeviceNotSupport(contactId);
            } else if (group < 0 || group >= 8) {
                l.vRetSetSensorSwitch(contactId, 1);
            } else {
                d.switches[group][item] = state;
                l.vRetSetSensorSwitch(contactId, 0);
            }
        });
    }

    /** Binds a sensor to a preset point: {90, 0, 1, 0, group (0..7), item, point (255: none)}. */
    public void sMesgSetAlarmPresetMotorPos(final String contactId, String password, byte[] data) {
        final byte[] r = data.clone();
        request(IP2PListener.REQ_ALARM_PRESET_MOTOR_POS, contactId, password, 0, (d, l) -> {
            if (!d.prepoints) {
                r[1] = 84;
            } else {
                d.bindings[r[4]][r[5]] = r[6];
                r[1] = 0;
            }
            l.vRetAlarmPresetMotorPos(contactId, r);
        });
    }

    /** Reads the preset point bound to a sensor: {89, 0, 1, 0, group (0..7), item, 0}. */
    public void sMesgGetAlarmPresetMotorPos(final String contactId, String password, byte[] data) {
        final byte[] r = data.clone();
        request(IP2PListener.REQ_ALARM_PRESET_MOTOR_POS, contactId, password, 0, (d, l) -> {
            if (!d.prepoints) {
                r[1] = 84;
            } else {
                r[1] = 0;
                r[6] = d.bindings[r[4]][r[5]];
            }
            l.vRetAlarmPresetMotorPos(contactId, r);
        });
    }

    /**
     * Preset points of the camera: type 0 goes to point (0..4), 1 sets point at the current view, 2 reads which
     * points are set, 3 deletes the points of the mask point (bit i: point i).
     */
    public void setPresetMotorPos(final String contactId, String password, final int type, final int point) {
        request(IP2PListener.REQ_PRESET_MOTOR_POS, contactId, password, 0, (d, l) -> {
            byte[] r = {(byte) type, 0, 0, (byte) point};
            if (!d.prepoints) {
                r[1] = -1;
            } else if (type == 0) {
                if ((d.presets & (1 << point)) == 0) r[1] = 84;
            } else if (type == 1) {
                d.presets |= 1 << point;
            } else if (type == 2) {
                r[1] = 1;
                r[3] = (byte) d.presets;
            } else if (type == 3) {
                d.presets &= ~point;
            }
            l.vRetPresetMotorPos(contactId, type, r);
        });
    }

    // ---- alarm center ----

    public void getAlarmCenterParameters(final String contactId, String password) {
        request(IP2PListener.REQ_GET_ALARM_CENTER, contactId, password, 0, (d, l) -> {
            if (!d.alarmCenter) {
                l.vRetDeviceNotSupport(contactId);
                return;
            }
            l.vRetAlarmCenter(contactId, 1, d.acState, d.acPort, d.acAddress, d.acUserId);
        });
    }

    public void setAlarmCenterParameters(final String contactId, String password, final int state, final int port,
                                         final String ipdress, final String userId) {
        request(IP2PListener.REQ_SET_ALARM_CENTER, contactId, password, 0, (d, l) -> {
            if (!d.alarmCenter) {
                l.vRetAlarmCenterNotSupport(contactId);
                return;
            }
            d.acState = state;
            d.acPort = port;
            d.acAddress = ipdress;
            d.acUserId = userId;
            l.vRetSetAlarmCenter(contactId, 0);
        });
    }

    // ---- custom commands ----

    /**
     * A text command: 16 characters of maker name, command type, option, then "01" (read the lights),
     * "00" (read the remote switches) or a set "1" + group ("0" remote, "1" lights) + switch digit + state digit.
     * A read is answered with the command, then the states joined by "_": the lights 0..7; for the remote
     * switches first the armed and the recording state, then those of REMOTE_READ_ORDER.
     * Returns the message id of the command.
     */
    public String sendCustomCmd(final String contactId, String password, final String cmd) {
        final int mid = ++msgId;
        request(IP2PListener.REQ_CUSTOM_CMD, contactId, password, mid, (d, l) -> {
            String code = cmd.length() > 18 ? cmd.substring(18) : "";
            if (code.equals("01")) {
                StringBuilder s = new StringBuilder(cmd);
                for (int i = 0; i < 8; i++) s.append(i == 0 ? "" : "_").append(d.custom("11" + i));
                l.vRetCustomCmd(contactId, mid, 2, s.toString());
            } else if (code.equals("00")) {
                StringBuilder s = new StringBuilder(cmd).append(d.defence).append('_').append(d.record);
                for (int i : REMOTE_READ_ORDER) s.append('_').append(d.custom("10" + i));
                l.vRetCustomCmd(contactId, mid, 2, s.toString());
            } else if (code.length() == 4 && (code.startsWith("10") || code.startsWith("11"))) {
                d.customStates.put(code.substring(0, 3), code.substring(3));
                l.vRetCustomCmd(contactId, mid, 1, null);
            } else {
                l.vRetCustomCmd(contactId, mid, 0, null);
            }
        });
        return String.valueOf(mid);
    }

    // ---- test-only: only a test's own calls set a device's state from outside ----

    /** Test-only: forgets every device and ends the call. */
    public void reset() {
        endCall();
        devices.clear();
    }

    /** Test-only: the device's password (null: none, any password is accepted). */
    public void setDevicePassword(String id, String pwd) {
        device(id).password = pwd;
    }

    /** Test-only: the device's visitor password (may watch; check password answers 9996). */
    public void setDeviceVisitorPassword(String id, String pwd) {
        device(id).visitorPassword = pwd;
    }

    /** Test-only: what the device has (all three by default): preset points, an alarm center, defence areas. */
    public void setDeviceSupport(String id, boolean prepoints, boolean alarmCenter, boolean defenceArea) {
        Device d = device(id);
        d.prepoints = prepoints;
        d.alarmCenter = alarmCenter;
        d.defenceArea = defenceArea;
    }

    /** Test-only: the next acknowledged request sent to the device gets lost (acknowledged 9998, not answered). */
    public void failNextRequest(String id) {
        device(id).failNext++;
    }

    /** Test-only: the device reports an alarm of the type; group (1..8) and item (0..7) for a defence area alarm. */
    public void raiseAlarm(final String deviceId, final int type, final int group, final int item) {
        later(() -> {
            if (listener != null) listener.vAlarm(deviceId, type, group, item);
        });
    }
}
