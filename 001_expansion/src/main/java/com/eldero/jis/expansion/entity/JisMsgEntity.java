/*
 * One pushed item's outcome: its id, a message and a success flag. The defaults are 0, an empty
 * message and false, so a bare instance reads as a failed result.
 */
package com.eldero.jis.expansion.entity;

/**
 * 
* jis同步结果实体，每条推送信息对应一条
 */
public class JisMsgEntity {

	int id = 0;// 推送信息id

	String message = "";// 返回信息

	boolean success = false;// 是否成功

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
