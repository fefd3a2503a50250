/*
 * Pairs a permission flag with an integer defence state in a small holder whose fields are public
 * and mutable.
 */
package com.pelbeto.entity;

public class DefenceStateAnPermission {

	public boolean isPermission;
	public int defencestate;

	public DefenceStateAnPermission(boolean isPermission, int defencestate) {
		this.isPermission = isPermission;
		this.defencestate = defencestate;
	}
}
