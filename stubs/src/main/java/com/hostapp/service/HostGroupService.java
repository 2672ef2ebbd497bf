/*
 * Stand-in for the host application, the third-party web application that embeds the expansion:
 * its group service, as WEB-INF/config/jis.xml names it. Not part of the expansion.
 */
package com.hostapp.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.hostapp.entity.HostGroup;

public class HostGroupService extends HostStore<HostGroup> {

	private static final Map<String, HostGroup> GROUPS = new ConcurrentHashMap<String, HostGroup>();
	private static final AtomicInteger LAST_ID = new AtomicInteger();

	public HostGroupService() {
		super("group", GROUPS, LAST_ID);
	}

	protected String codeOf(HostGroup group) {
		return group.getGroupCode();
	}

	protected void giveId(HostGroup group, String id) {
		group.setGroupId(id);
	}

	public HostGroup findGroup(String groupCode) {
		return find(groupCode);
	}

	public Boolean addGroup(HostGroup group) {
		return add(group);
	}

	public Boolean modifyGroup(HostGroup group) {
		return modify(group);
	}

	public Boolean removeGroup(String groupCode) {
		return remove(groupCode);
	}
}
