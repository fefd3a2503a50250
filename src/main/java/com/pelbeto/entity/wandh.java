/*
 * Carries a screen width and height, a call id and a screen type together; ImageScreenFragment
 * receives it as a sticky EventBus event and hands the values to its image adapter.
 */
package com.pelbeto.entity;

public class wandh {

	 int ScreenW,ScreenH;
	String callId;
	int ScreenType;

	public wandh(int screenW, int screenH, String callId,int ScreenType) {
		ScreenW = screenW;
		ScreenH = screenH;
		this.callId = callId;
		this.ScreenType = ScreenType;
	}

	public int getScreenW() {
		return ScreenW;
	}

	public void setScreenW(int screenW) {
		ScreenW = screenW;
	}

	public int getScreenH() {
		return ScreenH;
	}

	public void setScreenH(int screenH) {
		ScreenH = screenH;
	}

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public int getScreenType() {
		return ScreenType;
	}

	public void setScreenType(int screenType) {
		ScreenType = screenType;
	}

}
