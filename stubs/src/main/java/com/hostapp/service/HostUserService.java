/*
 * Stand-in for the host application, the third-party web application that embeds the expansion:
 * its user service, as WEB-INF/config/jis.xml names it. Not part of the expansion.
 */
package com.hostapp.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.hostapp.entity.HostUser;

public class HostUserService extends HostStore<HostUser> {

	private static final Map<String, HostUser> USERS = new ConcurrentHashMap<String, HostUser>();
	private static final AtomicInteger LAST_ID = new AtomicInteger();

	public HostUserService() {
		super("user", USERS, LAST_ID);
	}

	protected String codeOf(HostUser user) {
		return user.getLoginName();
	}

	protected void giveId(HostUser user, String id) {
		user.setUserId(id);
	}

	public HostUser findUser(String loginName) {
		return find(loginName);
	}

	public Boolean addUser(HostUser user) {
		return add(user);
	}

	public Boolean modifyUser(HostUser user) {
		return modify(user);
	}

	public Boolean removeUser(String loginName) {
		return remove(loginName);
	}

	public Boolean enableUser(String loginName) {
		return setEnabled(loginName, true);
	}

	public Boolean disableUser(String loginName) {
		return setEnabled(loginName, false);
	}

	private Boolean setEnabled(String loginName, boolean enabled) {
		HostUser user = find(loginName);
		if (user == null) {
			return refuse("user " + loginName + " not found");
		}
		user.setEnabled(enabled);
		return true;
	}
}
