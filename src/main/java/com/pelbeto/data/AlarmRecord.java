/*
 * Plain alarm event holder with device, user, group, zone item, alarm type, check flag and time,
 * where groupName starts empty.
 */
package com.pelbeto.data;

public class AlarmRecord
{   public int id;
    public String deviceId;//设备id
    public String activeUser;//活动用户
    public int group;//分组
    public int item;//防区
    public int alarmType;//报警类型
    public int isCheck;
    public String groupName = "";
    public String alarmItemName;

    public String alarmTime;
}
