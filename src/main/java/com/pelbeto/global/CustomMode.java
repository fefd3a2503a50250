/*
 * Holds a message id and a command string; CCManager finds and deletes records by the id.
 */
package com.pelbeto.global;

public class CustomMode {
	public int mesgId;
	public String cmd;
	
	public int getMesgId() {
		return mesgId;
	}
	public void setMesgId(int mesgId) {
		this.mesgId = mesgId;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}	
}
