/*
 * Serializable holder for a row id, a device id and an active user.
 */
package com.pelbeto.data;

import java.io.Serializable;

public class AlarmMask  implements Serializable
{ 
	public int id;
    public String deviceId;//设备id
    public String activeUser;//活动用户
}
