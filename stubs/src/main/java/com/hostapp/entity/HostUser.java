/*
 * Stand-in for the host application, the third-party web application that embeds the expansion:
 * its user bean, as WEB-INF/config/jis.xml names it. Not part of the expansion.
 */
package com.hostapp.entity;

public class HostUser {

	private String userId;
	private String loginName;
	private String password;
	private String userName;
	private String groupId;
	private boolean enabled = true;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
