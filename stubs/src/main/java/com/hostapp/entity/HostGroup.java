/*
 * Stand-in for the host application, the third-party web application that embeds the expansion:
 * its group bean, as WEB-INF/config/jis.xml names it. Not part of the expansion.
 */
package com.hostapp.entity;

public class HostGroup {

	private String groupId;
	private String groupCode;
	private String groupName;
	private String parentId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
