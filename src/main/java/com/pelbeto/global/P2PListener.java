/*
 * Bridges the P2P SDK's callbacks to the app's screens. Most callbacks pack their values into
 * extras of an Intent with a fixed com.nvas.* action and send it as an ordinary broadcast through
 * send, so a screen gets answers by registering for the action. A few first write shared state:
 * vAccept the device type, vMonitorNumberChange the viewer count and vResolutionChange the video
 * mode, all into P2PConnect. vAlarm instead stores an AlarmRecord through DataManager for the user
 * in NpcCommon.mThreeNum. Only the remote defence, remote record, playback files and init password
 * broadcasts carry the contactId.
 */
package com.pelbeto.global;

import android.content.Intent;

import com.pelbeto.P2PConnect;
import com.pelbeto.R;
import com.pelbeto.data.AlarmRecord;
import com.pelbeto.data.DataManager;
import com.pelbeto.utils.Utils;
import com.p2p.core.IP2PListener;

import java.util.ArrayList;

/**
 * The app's listener of the P2P SDK (registered in MyApp): turns each answer of a device into the
 * com.nvas.* broadcast that the screens register for, keeps P2PConnect's viewer count, video mode
 * and device type, and saves the alarms a device reports.
 */
public class P2PListener implements IP2PListener {

    /**
     * Every broadcast goes out through here; it relies on MyApp.app, which MyApp.onCreate sets
     * before it hands this listener to the SDK.
     */
    private void send(Intent intent) {
        MyApp.app.sendBroadcast(intent);
    }

    @Override
    public void vRetAck(int request, String contactId, int msgId, int result) {
        String action;
        // Maps the acknowledged request to the action of the screen that sent it; the result and
        // the msgId go along as extras.
        switch (request) {
            case REQ_CHECK_PASSWORD:
                action = "com.nvas.ACK_RET_CHECK_PASSWORD";
                break;
            case REQ_GET_NPC_SETTINGS:
                action = "com.nvas.ACK_RET_GET_NPC_SETTINGS";
                break;
            case REQ_GET_DEVICE_INFO:
                action = "com.nvas.ACK_RET_GET_DEVICE_INFO";
                break;
            case REQ_GET_DEFENCE_AREA:
                action = "com.nvas.ACK_RET_GET_DEFENCE_AREA";
                break;
            case REQ_SET_DEFENCE_AREA:
                action = "com.nvas.ACK_RET_SET_DEFENCE_AREA";
                break;
            case REQ_CLEAR_DEFENCE_AREA:
                action = "com.nvas.ACK_RET_CLEAR_DEFENCE_AREA";
                break;
            case REQ_GET_SENSOR_SWITCH:
                action = "com.nvas.ACK_RET_GET_SENSOR_SWITCH";
                break;
            case REQ_SET_SENSOR_SWITCH:
                action = "com.nvas.ACK_RET_SET_SENSOR_SWITCH";
                break;
            case REQ_GET_ALARM_CENTER:
                action = "com.nvas.ACK_RET_GET_ALARM_CENTER";
                break;
            case REQ_SET_ALARM_CENTER:
                action = "com.nvas.ACK_RET_SET_ALARM_CENTER";
                break;
            case REQ_CUSTOM_CMD:
                action = "com.nvas.ACK_RET_CUSTOMCMD";
                break;
            case REQ_CHECK_DEVICE_UPDATE:
                action = "com.nvas.ACK_RET_CHECK_DEVICE_UPDATE";
                break;
            case REQ_DO_DEVICE_UPDATE:
                action = "com.nvas.ACK_RET_DO_DEVICE_UPDATE";
                break;
            case REQ_GET_PLAYBACK_FILES:
                action = "com.nvas.ACK_RET_GET_PLAYBACK_FILES";
                break;
            default:// no screen waits for this acknowledgement
                return;
        }
        // Reached only for the listed requests; the contactId is not put into acknowledgement
        // broadcasts.
        Intent i = new Intent(action);
        i.putExtra("result", result);
        i.putExtra("msgId", msgId);
        send(i);
    }

    @Override
    public void vAccept(String contactId, int type, int scale) {
        // Stored before the broadcast goes out; sendBroadcast delivers later, so receivers that
        // read P2PConnect already see this type.
        P2PConnect.setCurrentDeviceType(type);
        Intent i = new Intent("com.nvas.P2P_ACCEPT");
        // Type and scale travel together as one int array under "type": index 0 holds the type,
        // index 1 the scale.
        i.putExtra("type", new int[]{type, scale});
        send(i);
    }

    @Override
    public void vReady(String contactId) {
        send(new Intent("com.nvas.P2P_READY"));
    }

    @Override
    public void vReject(String contactId, int reasonCode) {
        Intent i = new Intent("com.nvas.P2P_REJECT");
        i.putExtra("reason_code", reasonCode);
        // The error text is chosen here: REASON_PASSWORD_ERROR gives password_error and every
        // other reason operator_error; the raw code goes along as well.
        i.putExtra("error", MyApp.app.getResources().getString(
                reasonCode == REASON_PASSWORD_ERROR ? R.string.password_error : R.string.operator_error));
        send(i);
    }

    @Override
    public void vMonitorNumberChange(String contactId, int number) {
        // Same order as in vAccept: the viewer count is in P2PConnect before any receiver runs.
        P2PConnect.setNumber(number);
        Intent i = new Intent("com.nvas.P2P_MONITOR_NUMBER_CHANGE");
        i.putExtra("number", number);
        send(i);
    }

    @Override
    public void vResolutionChange(String contactId, int mode) {
        // The video mode is stored in P2PConnect first, as in vAccept, then broadcast.
        P2PConnect.setMode(mode);
        Intent i = new Intent("com.nvas.P2P_RESOLUTION_CHANGE");
        i.putExtra("mode", mode);
        send(i);
    }

    @Override
    public void vRetRemoteDefence(String contactId, int state) {
        Intent i = new Intent("com.nvas.RET_GET_REMOTE_DEFENCE");
        // These state answers carry the contactId, so receivers can tell which device reported the
        // state.
        i.putExtra("contactId", contactId);
        i.putExtra("state", state);
        send(i);
    }

    @Override
    public void vRetRemoteRecord(String contactId, int state) {
        Intent i = new Intent("com.nvas.RET_GET_REMOTE_RECORD");
        i.putExtra("contactId", contactId);
        i.putExtra("state", state);
        send(i);
    }

    @Override
    public void vRetVisitorPassword(String contactId, int visitorPwd) {
        Intent i = new Intent("com.nvas.RET_GET_VISTOR_PASSWORD");
        i.putExtra("visitorpwd", visitorPwd);
        send(i);
    }

    @Override
    public void vRetDeviceInfo(String contactId, int result, String curVersion, int uboot, int kernel, int rootfs) {
        Intent i = new Intent("com.nvas.RET_GET_DEVICE_INFO");
        // The version string and the three component version numbers each go under their own key.
        i.putExtra("result", result);
        i.putExtra("cur_version", curVersion);
        i.putExtra("iUbootVersion", uboot);
        i.putExtra("iKernelVersion", kernel);
        i.putExtra("iRootfsVersion", rootfs);
        send(i);
    }

    @Override
    public void vRetDefenceArea(String contactId, int result, ArrayList<int[]> data) {
        Intent i = new Intent("com.nvas.RET_GET_DEFENCE_AREA");
        i.putExtra("result", result);
        // No putExtra overload takes an ArrayList of int arrays, so the list goes as a
        // Serializable extra; both ArrayList and int arrays are serializable.
        i.putExtra("data", data);
        send(i);
    }

    @Override
    public void vRetSetDefenceArea(String contactId, int result, int group, int item) {
        Intent i = new Intent("com.nvas.RET_SET_DEFENCE_AREA");
        i.putExtra("result", result);
        // Group and item name the sensor slot that the set applied to.
        i.putExtra("group", group);
        i.putExtra("item", item);
        send(i);
    }

    @Override
    public void vRetClearDefenceArea(String contactId, int result) {
        Intent i = new Intent("com.nvas.RET_CLEAR_DEFENCE_AREA");
        i.putExtra("result", result);
        send(i);
    }

    @Override
    public void vRetSensorSwitch(String contactId, int result, ArrayList<int[]> data) {
        Intent i = new Intent("com.nvas.RET_GET_SENSOR_SWITCH");
        i.putExtra("result", result);
        i.putExtra("data", data);
        send(i);
    }

    @Override
    public void vRetSetSensorSwitch(String contactId, int result) {
        Intent i = new Intent("com.nvas.RET_SET_SENSOR_SWITCH");
        i.putExtra("result", result);
        send(i);
    }

    @Override
    public void vRetDeviceNotSupport(String contactId) {
        send(new Intent("com.nvas.RET_DEVICE_NOT_SUPPORT"));
    }

    @Override
    public void vRetAlarmPresetMotorPos(String contactId, byte[] result) {
        Intent i = new Intent("com.nvas.P2P_SET_ALARM_PRESET_MOTOR_POS");
        // The raw bytes go unchanged; the receiver decodes them.
        i.putExtra("result", result);
        send(i);
    }

    @Override
    public void vRetPresetMotorPos(String contactId, int type, byte[] result) {
        String action;
        // The type picks the action: 0 tosee, 1 set, 2 get; any other value, for example 3 or -1,
        // falls to delete.
        switch (type) {
            case 0:
                action = "com.nvas.RET_TOSEE_PRESETMOTOROS";
                break;
            case 1:
                action = "com.nvas.RET_SET_PRESETMOTOROS";
                break;
            case 2:
                action = "com.nvas.RET_GET_PRESETMOTOROS";
                break;
            default:
                action = "com.nvas.RET_DELETE_PRESETMOTOROS";
                break;
        }
        Intent i = new Intent(action);
        i.putExtra("result", result);
        send(i);
    }

    @Override
    public void vRetAlarmCenter(String contactId, int result, int state, int port, String ipdress, String userId) {
        // The address and user id are passed on under the keys "ipdress" and "userId", next to the
        // state and port.
        Intent i = new Intent("com.nvas.RET_GET_ALARM_CENTER");
        i.putExtra("result", result);
        i.putExtra("state", state);
        i.putExtra("port", port);
        i.putExtra("ipdress", ipdress);
        i.putExtra("userId", userId);
        send(i);
    }

    @Override
    public void vRetSetAlarmCenter(String contactId, int result) {
        Intent i = new Intent("com.nvas.RET_SET_ALARM_CENTER");
        i.putExtra("result", result);
        send(i);
    }

    @Override
    public void vRetAlarmCenterNotSupport(String contactId) {
        send(new Intent("com.nvas.RET_DEVICE_ALARM_CNTER_NOT_SUPPORT"));
    }

    @Override
    public void vRetCustomCmd(String contactId, int msgId, int result, String data) {
        Intent i = new Intent("com.nvas.RET_CUSTOMCMD");
        // Only the result and the data go along, the data under the key "datas"; the msgId is not
        // passed on.
        i.putExtra("result", result);
        i.putExtra("datas", data);
        send(i);
    }

    @Override
    public void vRetDeviceUpdateInfo(String contactId, int result, String curVersion, String upgVersion) {
        Intent i = new Intent("com.nvas.RET_CHECK_DEVICE_UPDATE");
        // Both the current and the upgrade version are sent, so the receiver has both to show.
        i.putExtra("result", result);
        i.putExtra("cur_version", curVersion);
        i.putExtra("upg_version", upgVersion);
        send(i);
    }

    @Override
    public void vRetDoDeviceUpdate(String contactId, int result, String curVersion) {
        Intent i = new Intent("com.nvas.RET_DO_DEVICE_UPDATE");
        i.putExtra("result", result);
        i.putExtra("cur_version", curVersion);
        send(i);
    }

    @Override
    public void vRetRecordFiles(String contactId, String[] files) {
        Intent i = new Intent("com.nvas.RET_GET_PLAYBACK_FILES");
        i.putExtra("contactId", contactId);
        // The file names go as a String array, together with the contactId.
        i.putExtra("files", files);
        send(i);
    }

    @Override
    public void vRetSetInitPassword(String contactId, int result) {
        Intent i = new Intent("com.nvas.RET_SET_INIT_PASSWORD");
        i.putExtra("result", result);
        i.putExtra("contactId", contactId);
        send(i);
    }

    /**
     * Saves the alarm for the active user, unchecked; the time in milliseconds. Types 1 and 6 are
     * defence area alarms: they keep the sensor's group and item with their names.
     */
    @Override
    public void vAlarm(String deviceId, int type, int group, int item) {
        AlarmRecord record = new AlarmRecord();
        record.deviceId = deviceId;
        // Tied to whichever user is active when the alarm arrives; null if no account is active
        // then.
        record.activeUser = NpcCommon.mThreeNum;
        record.alarmType = type;
        // The time is kept as decimal text of milliseconds since the epoch, not as a number.
        record.alarmTime = String.valueOf(System.currentTimeMillis());
        record.isCheck = 0;
        // -1 in group and item marks an alarm with no sensor; only types 1 and 6 overwrite them.
        record.group = -1;
        record.item = -1;
        if (type == 1 || type == 6) {
            record.group = group;
            record.item = item;
            // Both names are looked up from DataManager and Utils when the alarm arrives and
            // stored in the record itself.
            record.groupName = DataManager.findDefenceAreaNameByGroup(MyApp.app, group, deviceId).defenceAreaName;
            record.alarmItemName = Utils.getDefenceAreaItemNameByGroup(MyApp.app, group, deviceId, item);
        }
        // Runs for every alarm type; this callback sends no broadcast.
        DataManager.insertAlarmRecord(MyApp.app, record);
    }
}
