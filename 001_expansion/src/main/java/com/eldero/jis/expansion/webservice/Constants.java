/*
 * Holds the shared path to the Jis configuration file and the JSON field names used in Jis
 * messages. setSysPath derives that path from the web application root and then starts the
 * configuration load through JisSynService.
 */
package com.eldero.jis.expansion.webservice;

/**
 * 接口开发中使用到静态属性、常量的类
 */
public class Constants {

	public static String JISXMLPATH = null;//Jis配置文件路径
	public final static String INNERKEY = "inner";	//Jis配置文件内网标记
	public final static String OUTERKEY = "outer"; //Jis配置文件外网标记
	
	/**
	 * jisJson常量字段
	 */
	public static final String ID = "id";
	public static final String STATE = "state";
	public static final String GROUPCODE= "groupcode";
	public static final String PARCODE = "parcode";
	public static final String LOGINNAME = "loginname";
	public static final String LOGINPASS = "loginpass";

	/**
	 * 设置系统路径
	 * @param sysPath Jis配置信息路基
	 */
	public static void setSysPath(String sysPath) {
		// Backslashes become forward slashes, so "C:\app\" turns into "C:/app/" and then into
		// "C:/app/WEB-INF/config/jis.xml".
		sysPath = sysPath.replaceAll("\\\\", "/");
		if (sysPath.endsWith("/")) {
			JISXMLPATH = sysPath + "WEB-INF/config/jis.xml";
		} else {
			JISXMLPATH = sysPath + "/WEB-INF/config/jis.xml";
		}
		JisSynService jisSynService = new JisSynService();
		jisSynService.initConfigInfo();
	}
	
}
