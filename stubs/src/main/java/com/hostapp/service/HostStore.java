/*
 * Stand-in for the host application, the third-party web application that embeds the expansion:
 * the in-memory store behind its user and group services. Not part of the expansion.
 */
package com.hostapp.service;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Items by their code; the store gives each new item its id. The expansion makes a new service
 * instance for every call, so each service hands in its static map and counter.
 */
public abstract class HostStore<T> {

	private final String kind;
	private final Map<String, T> items;
	private final AtomicInteger lastId;

	/** Why the last call was refused; "" when it was not. */
	private String msg = "";

	protected HostStore(String kind, Map<String, T> items, AtomicInteger lastId) {
		this.kind = kind;
		this.items = items;
		this.lastId = lastId;
	}

	protected abstract String codeOf(T item);

	protected abstract void giveId(T item, String id);

	protected T find(String code) {
		return code == null ? null : items.get(code);
	}

	protected Boolean add(T item) {
		String code = codeOf(item);
		if (code == null || "".equals(code)) {
			return refuse(kind + " code is empty");
		}
		if (items.containsKey(code)) {
			return refuse(kind + " " + code + " exists");
		}
		giveId(item, String.valueOf(lastId.incrementAndGet()));
		items.put(code, item);
		return true;
	}

	protected Boolean modify(T item) {
		if (find(codeOf(item)) == null) {
			return refuse(kind + " " + codeOf(item) + " not found");
		}
		items.put(codeOf(item), item);
		return true;
	}

	protected Boolean remove(String code) {
		if (find(code) == null) {
			return refuse(kind + " " + code + " not found");
		}
		items.remove(code);
		return true;
	}

	protected Boolean refuse(String why) {
		msg = why;
		return false;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
