/*
 * Holds the Jis connection settings in one shared JisAppEntity. It fills that entity from the
 * jis.xml file when the class first loads, and writeJisApp rewrites both the file and the entity.
 * iniAppConfig reads only the inner app node, while writeJisApp writes the same four values to
 * both the inner and outer nodes. writeJisApp then copies them into CONFIG, so later readers see
 * the new values without a reload.
 */
package com.eldero.jis.expansion.webservice;

import com.eldero.jis.expansion.entity.JisAppEntity;
import com.eldero.jis.expansion.util.XMLProperties;

/**
 * Jis第三方与Jis对接配置信息配置类
 * 实现对接Jis参数信息的提取和写入
 */
public class AppConfig{
	/**
	 * Every caller shares this object; its fields are changed in place and the reference is final,
	 * so references held elsewhere stay current.
	 */
	public static final JisAppEntity CONFIG = new JisAppEntity();
	static{
		// Runs on first use of the class and reads the file named by Constants.JISXMLPATH, so that
		// path has to be set before AppConfig is first touched.
		iniAppConfig();
	}
		
	private AppConfig(){
	}
	
	/**
	 * 根据输入更新Jis配置信息
	 * @param jisAppEntity	Jis配置信息对象
	 */
	public static void writeJisApp(JisAppEntity jisAppEntity){
		String appmark=jisAppEntity.getAppmark();
		String encrypttype=jisAppEntity.getEncrypttype();
		String enckey=jisAppEntity.getEnckey();
		String jisurl=jisAppEntity.getJisurl();
		XMLProperties util=new XMLProperties(Constants.JISXMLPATH);
		util.setAttributes(Constants.JISXMLPATH,"/root/inner/app", "appmark", appmark);
		util.setAttributes(Constants.JISXMLPATH, "/root/inner/app", "encrypttype", encrypttype);
		util.setAttributes(Constants.JISXMLPATH, "/root/inner/app", "enckey", enckey);
		util.setAttributes(Constants.JISXMLPATH, "/root/inner/app", "jisurl", jisurl);
		
        util.setAttributes(Constants.JISXMLPATH,"/root/outer/app", "appmark", appmark);
		util.setAttributes(Constants.JISXMLPATH, "/root/outer/app", "encrypttype", encrypttype);
		util.setAttributes(Constants.JISXMLPATH, "/root/outer/app", "enckey", enckey);
		util.setAttributes(Constants.JISXMLPATH, "/root/outer/app", "jisurl", jisurl);
		
		CONFIG.setAppmark(appmark);
		CONFIG.setEnckey(enckey);
		CONFIG.setEncrypttype(encrypttype);
		CONFIG.setJisurl(jisurl);
	}
	
	/**
	 * 读取Jis配置信息
	 */
	public static void iniAppConfig(){
		XMLProperties util = new XMLProperties(Constants.JISXMLPATH);
		String appmark = util.getAttributes("/root/inner/app","appmark");
		String encrypttype = util.getAttributes("/root/inner/app","encrypttype");
		String enckey = util.getAttributes("/root/inner/app","enckey");
		String jisurl = util.getAttributes("/root/inner/app","jisurl");
		CONFIG.setAppmark(appmark);
		CONFIG.setEncrypttype(encrypttype);
		CONFIG.setEnckey(enckey);
		CONFIG.setJisurl(jisurl);		
		// keystorefile and keypassword are only read here; writeJisApp leaves them unchanged in
		// both the file and CONFIG.
		CONFIG.setKeystorefile(util.getAttributes("/root/inner/app","keystorefile"));
		CONFIG.setKeypassword(util.getAttributes("/root/inner/app","keypassword"));
	}
}
