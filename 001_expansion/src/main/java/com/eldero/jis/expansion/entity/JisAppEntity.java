/*
 * Mutable holder for the settings one authorization client needs: its mark, the key and the
 * algorithm used for that key, the service address, and the keystore file and password for HTTPS.
 * Every field starts as an empty string, so each getter returns "" until a setter stores another
 * value.
 */
package com.eldero.jis.expansion.entity;

/**
 * 
* jis授权相关实体
 */
public class JisAppEntity {

	String appmark = "";// 授权标识

	String encrypttype = "";// 授权密钥加密算法

	String enckey = "";// 授权密钥

	String jisurl = "";// 授权地址

	String keystorefile = "";// https证书库文件

	String keypassword = "";// https证书库密码

	public String getAppmark() {
		return appmark;
	}

	public void setAppmark(String appmark) {
		this.appmark = appmark;
	}

	public String getEncrypttype() {
		return encrypttype;
	}

	public void setEncrypttype(String encrypttype) {
		this.encrypttype = encrypttype;
	}

	public String getEnckey() {
		return enckey;
	}

	public void setEnckey(String enckey) {
		this.enckey = enckey;
	}

	public String getJisurl() {
		return jisurl;
	}

	public void setJisurl(String jisurl) {
		this.jisurl = jisurl;
	}

	public String getKeystorefile() {
		return keystorefile;
	}

	public void setKeystorefile(String keystorefile) {
		this.keystorefile = keystorefile;
	}

	public String getKeypassword() {
		return keypassword;
	}

	public void setKeypassword(String keypassword) {
		this.keypassword = keypassword;
	}

}
