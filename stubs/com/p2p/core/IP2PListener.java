// Stand-in for the camera vendor's P2P SDK: the interface through which the SDK (here P2PHandler's in-memory
// devices) reports every answer of a device to the app. The app registers one with P2PHandler.p2pInit.
// All calls come on the main thread.
package com.p2p.core;

import java.util.ArrayList;

public interface IP2PListener {

    /** Requests, as named in vRetAck. */
    int REQ_CHECK_PASSWORD = 1;
    int REQ_GET_NPC_SETTINGS = 2;
    int REQ_GET_DEFENCE_STATES = 3;
    int REQ_SET_REMOTE_DEFENCE = 4;
    int REQ_SET_REMOTE_RECORD = 5;
    int REQ_GET_DEVICE_INFO = 6;
    int REQ_GET_DEFENCE_AREA = 7;
    int REQ_SET_DEFENCE_AREA = 8;
    int REQ_CLEAR_DEFENCE_AREA = 9;
    int REQ_GET_SENSOR_SWITCH = 10;
    int REQ_SET_SENSOR_SWITCH = 11;
    int REQ_ALARM_PRESET_MOTOR_POS = 12;
    int REQ_PRESET_MOTOR_POS = 13;
    int REQ_GET_ALARM_CENTER = 14;
    int REQ_SET_ALARM_CENTER = 15;
    int REQ_CUSTOM_CMD = 16;
    int REQ_CHECK_DEVICE_UPDATE = 17;
    int REQ_DO_DEVICE_UPDATE = 18;
    int REQ_GET_PLAYBACK_FILES = 19;

    /** Reason of vReject: the password is neither the device's password nor its visitor password. */
    int REASON_PASSWORD_ERROR = 0;

    /**
     * A device acknowledges a request: 9997 accepted (then its answer follows), 9996 accepted for a visitor
     * (check password only), 9999 password error, 9998 net error (the request was lost: nothing follows).
     * msgId is the id that sendCustomCmd returned, 0 for other requests.
     */
    void vRetAck(int request, String contactId, int msgId, int result);

    /** The device accepted the call: its type (7: HD capable) and picture scale (0 4:3, 1 16:9). */
    void vAccept(String contactId, int type, int scale);

    /** The accepted call's video is ready. */
    void vReady(String contactId);

    /** The device refused the call. */
    void vReject(String contactId, int reasonCode);

    /** The number of viewers of the device changed. */
    void vMonitorNumberChange(String contactId, int number);

    /** The video mode of the call: 7 HD, 5 SD, 6 LD. */
    void vResolutionChange(String contactId, int mode);

    /** Armed state: 1 armed, 0 disarmed. */
    void vRetRemoteDefence(String contactId, int state);

    /** Recording state: 1 recording, 0 not. */
    void vRetRemoteRecord(String contactId, int state);

    /** The visitor password (digits as a number), 0 when there is none. */
    void vRetVisitorPassword(String contactId, int visitorPwd);

    /** Firmware and its parts' versions (result 1). */
    void vRetDeviceInfo(String contactId, int result, String curVersion, int uboot, int kernel, int rootfs);

    /** Defence areas: 9 arrays (group 0 remote controls, 1..8), each 8 items: 0 a code is learned, 1 none. */
    void vRetDefenceArea(String contactId, int result, ArrayList<int[]> data);

    /** Learning (or clearing) one item: 0 done, 41 the device has no defence areas. */
    void vRetSetDefenceArea(String contactId, int result, int group, int item);

    /** Clearing a whole group: 0 done, 41 the device has no defence areas. */
    void vRetClearDefenceArea(String contactId, int result);

    /** Sensor switches (result 1): 8 arrays (group 1..8), each 8 states in reverse (index 7 - item): 1 on, 0 off. */
    void vRetSensorSwitch(String contactId, int result, ArrayList<int[]> data);

    /** Setting a sensor switch: 0 done, 1 no such group. */
    void vRetSetSensorSwitch(String contactId, int result);

    /** The device does not support the request (sensor switches, alarm center). */
    void vRetDeviceNotSupport(String contactId);

    /**
     * Binding of a sensor to a preset point, set or read: the request's 7 bytes with [1] the result
     * (0 done, 84 failed: no preset points) and [6] the bound point (-1: none).
     */
    void vRetAlarmPresetMotorPos(String contactId, byte[] result);

    /**
     * Preset point request of the given type (0 go to, 1 set, 2 read, 3 delete), 4 bytes:
     * [0] the type, [1] the result (0 done, 1 read done, 84 go to a point that is not set, -1 no preset points),
     * [2] 0, [3] the point (go to, set), the mask of the points deleted (delete) or of the points set (read).
     */
    void vRetPresetMotorPos(String contactId, int type, byte[] result);

    /** Alarm center parameters (result 1): state 1 on, 0 off. */
    void vRetAlarmCenter(String contactId, int result, int state, int port, String ipdress, String userId);

    /** Setting the alarm center: 0 done. */
    void vRetSetAlarmCenter(String contactId, int result);

    /** Setting the alarm center of a device that has none. */
    void vRetAlarmCenterNotSupport(String contactId);

    /**
     * Answer of a custom command: result 1 a switch was set, 2 a read (data: the command, then the states),
     * 0 a command the device does not know.
     */
    void vRetCustomCmd(String contactId, int msgId, int result, String data);

    /** Firmware check: result 1 a newer version exists, 0 up to date. */
    void vRetDeviceUpdateInfo(String contactId, int result, String curVersion, String upgVersion);

    /** Firmware update: result 1 updated, 0 nothing done (already up to date); curVersion the version now. */
    void vRetDoDeviceUpdate(String contactId, int result, String curVersion);

    /** The files recorded on the device, named "yyyy-MM-dd_HH-mm-ss.av" by the time the recording started. */
    void vRetRecordFiles(String contactId, String[] files);

    /** Setting the first password: 0 done, 1 refused (the device has a password already). */
    void vRetSetInitPassword(String contactId, int result);

    /** The device reports an alarm; group (1..8) and item (0..7) name the sensor of a defence area alarm. */
    void vAlarm(String deviceId, int type, int group, int item);
}
