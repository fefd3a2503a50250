/*
 * Holds the view state of one list entry. This state is an active flag, a pressed-item flag, an
 * on/off switch, a pre-position index, group and child indices, and a waiting-for-data flag. The
 * fields are public and can also be reached through getters and setters, so callers may use either
 * style.
 */
package com.pelbeto.entity;

public class GroupItem {

	// 是否处于活动模式
	public boolean isActive;
	// 是否是压下的item
	public boolean isPrePosition;
	// 开关状态
	public boolean offAndOn;
	// 断网，报警箭头左右滑动
	public int prePosition = -1;
	// 报警箭头上下滑动
	public int group, group_item;
	// 判断是否等待数据
	public boolean isWaiteData;


	public GroupItem(){}

	/**
	 * Sets all seven fields in one call, and the parameter order matches the field declarations.
	 */
	public GroupItem(boolean isActive, boolean isPrePosition, boolean offAndOn,
			int prePosition, int group, int group_item, boolean isWaiteData) {
		this.isActive = isActive;
		this.isPrePosition = isPrePosition;
		this.offAndOn = offAndOn;
		this.prePosition = prePosition;
		this.group = group;
		this.group_item = group_item;
		this.isWaiteData = isWaiteData;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isPrePosition() {
		return isPrePosition;
	}

	/**
	 * This boolean overload sets the pressed flag, while the int overload below sets the index, so
	 * the argument type decides which field changes.
	 */
	public void setPrePosition(boolean isPrePosition) {
		this.isPrePosition = isPrePosition;
	}

	public boolean isOffAndOn() {
		return offAndOn;
	}

	public void setOffAndOn(boolean offAndOn) {
		this.offAndOn = offAndOn;
	}

	public int getPrePosition() {
		return prePosition;
	}

	public void setPrePosition(int prePosition) {
		this.prePosition = prePosition;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getGroup_item() {
		return group_item;
	}

	public void setGroup_item(int group_item) {
		this.group_item = group_item;
	}

	public boolean isWaiteData() {
		return isWaiteData;
	}

	public void setWaiteData(boolean isWaiteData) {
		this.isWaiteData = isWaiteData;
	}

	@Override
	public String toString() {
		// Prints isWaiteData before prePosition, which is not the order in which the fields are
		// declared.
		return "GroupItem [isActive=" + isActive + ", isPrePosition="
				+ isPrePosition + ", offAndOn=" + offAndOn + ", isWaiteData="
				+ isWaiteData + ", prePosition=" + prePosition + ", group="
				+ group + ", group_item=" + group_item + "]";
	}

}
