/*
 * Checks a caller's key, appmark and enckey against the app node stored under /root/<key>/app in
 * the XML file at Constants.JISXMLPATH. Only after that check does it hand synchronisation data to
 * a subclass, return the caller's slice of that XML, or report whether the stored version is at
 * least 310. receive parses the JSON into a list of maps. On any failed check it answers with one
 * failed JisMsgEntity per incoming record, echoing that record's id, serialised back to JSON; on
 * success it serialises the list doReveive returns instead. The two JisConfig fields are static,
 * so all subclass instances share them, and the lazy getters fill both at once.
 */
package com.eldero.jis.expansion.webservice;

import com.eldero.jis.expansion.entity.JisMsgEntity;
import com.eldero.jis.expansion.util.JisConvert;
import com.eldero.jis.expansion.util.JsonJisUtil;
import com.eldero.jis.expansion.util.TxtHandle;
import com.eldero.jis.expansion.util.XMLProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class JisSync {

	/**
	 * Shared by every JisSync instance and null until initConfigInfo runs, which sets this field
	 * and outerConfigInfo together.
	 */
	protected static JisConfig innerConfigInfo; // 接口机配置
	protected static JisConfig outerConfigInfo; // 外网机配置
	
	/**
	 * 初始化配置信息
	 */
	protected void initConfigInfo() {
		innerConfigInfo = new JisConfig("inner");
		outerConfigInfo = new JisConfig("outer");
	}

	/**
	 * 返回接口机配置信息
	 * 
	 * @return
	 */
	public JisConfig getJisInnerConfig() {
		// initConfigInfo rebuilds both configs, so a first call to either getter also fills the
		// other field.
		if (innerConfigInfo == null) {
			initConfigInfo();
		}
		return innerConfigInfo;
	}

	/**
	 * 返回外网机配置信息
	 * 
	 * @return
	 */
	public JisConfig getJisouterConfig() {
		if (outerConfigInfo == null) {
			initConfigInfo();
		}
		return outerConfigInfo;
	}
	
	/**
	 * 接收同步信息
	 * 
	 * @param json
	 * @return
	 */
	public String receive(String json, String key, String appmark, String enckey) {
		JisConvert jisConvert = new JisConvert(); 
		List<JisMsgEntity> msgList = null;	
		String returnValue = "";
		// Parsed before the parameter checks because every rejection path below needs the record
		// ids to report against.
		List<Map<String, String>> syncList = JsonJisUtil.StringToList(json, Map.class);
		// Any blank or null credential rejects the whole batch, but each incoming record still
		// gets its own failed entry carrying its id, so the caller sees per-record failures rather
		// than a single error.
		if("".equals(json) || "".equals(key) || key == null || "".equals(appmark) || appmark == null || "".equals(enckey) || enckey == null) {
			msgList = new ArrayList<JisMsgEntity>();
			Iterator<Map<String, String>> it = syncList.iterator();
			while (it.hasNext()) {
				Map<String, String> map = it.next();
				JisMsgEntity jisMsgEntity = new JisMsgEntity();
				jisMsgEntity.setId(jisConvert.getStringValueInt(map.get("id")));
				jisMsgEntity.setMessage("receive：key或者appmark或者enckey参数为空");
				jisMsgEntity.setSuccess(false);
				msgList.add(jisMsgEntity);
			}
			if (msgList != null) {
				returnValue = JsonJisUtil.objectToString(msgList);
			}
			return returnValue;	
		}
		// Both configs are loaded here so they are set before doReveive runs.
		if (innerConfigInfo == null || outerConfigInfo == null) {
			initConfigInfo();
		}	
		XMLProperties util = new XMLProperties(Constants.JISXMLPATH);
		// A key that is not a legal element name yields null here. Because appmark is non-null at
		// this point, the comparison below then fails, so the enckey lookup further down is only
		// ever built from a validated key.
		String appmarkNew = isElementName(key) ? util.getAttributes("/root/" + key + "/app", "appmark") : null;
		//应用标识校验
		if(!appmark.equals(appmarkNew)) {
			msgList = new ArrayList<JisMsgEntity>();
			Iterator<Map<String, String>> it = syncList.iterator();
			while (it.hasNext()) {
				Map<String, String> map = it.next();
				JisMsgEntity jisMsgEntity = new JisMsgEntity();
				jisMsgEntity.setId(jisConvert.getStringValueInt(map.get("id")));
				jisMsgEntity.setMessage("receive：appmark标识错误");
				jisMsgEntity.setSuccess(false);
				msgList.add(jisMsgEntity);
			}
			if (msgList != null) {
				returnValue = JsonJisUtil.objectToString(msgList);
			}
			return returnValue;	
		}
		//秘钥校验
		String enckeyNew = util.getAttributes("/root/" + key + "/app", "enckey");
		if(!enckey.equals(enckeyNew)) {
			msgList = new ArrayList<JisMsgEntity>();
			Iterator<Map<String, String>> it = syncList.iterator();
			while (it.hasNext()) {
				Map<String, String> map = it.next();
				JisMsgEntity jisMsgEntity = new JisMsgEntity();
				jisMsgEntity.setId(jisConvert.getStringValueInt(map.get("id")));
				jisMsgEntity.setMessage("receive：enckey错误");
				jisMsgEntity.setSuccess(false);
				msgList.add(jisMsgEntity);
			}
			if (msgList != null) {
				returnValue = JsonJisUtil.objectToString(msgList);
			}
			return returnValue;	
		}	
		// Whatever the subclass returns is serialised as-is; a null return leaves the empty string
		// as the answer.
		msgList = doReveive(syncList, key);
		if (msgList != null) {
			returnValue = JsonJisUtil.objectToString(msgList);
		}
		return returnValue;
	}
	
	/**
	 * 处理接收的信息
	 * 
	 * @return
	 */
	protected abstract List<JisMsgEntity> doReveive(
			List<Map<String, String>> syncList, String key);
	
	/**
	 * 判断key是否为合法的xml元素名
	 * 
	 * @param name
	 * @return
	 */
	private static boolean isElementName(String name) {
		// Accepts a letter or underscore first, then letters, digits, '_', '-' or '.'. For example
		// "app_1" passes while "1app" and "a/b" fail, which keeps slashes, brackets and quotes out
		// of the XPath strings built from key.
		if (name == null || name.length() == 0) {
			return false;
		}
		char first = name.charAt(0);
		if (!Character.isLetter(first) && first != '_') {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.') {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 接收同步配置信息，返回xml文件内容，只含key对应的节点
	 * 
	 * @return
	 */
	public String findXml(String key, String appmark, String enckey) {
		String xmlContent = "";
		// Unlike receive, this method reports failures as fixed plain-text messages rather than
		// JSON, so a caller must tell them apart from XML content.
		if ("".equals(key) || key == null || "".equals(appmark) || appmark == null || "".equals(enckey) || enckey == null) {
			return "参数为空";	
		}
		XMLProperties util = new XMLProperties(Constants.JISXMLPATH);
		String appmarkNew = isElementName(key) ? util.getAttributes("/root/" + key + "/app", "appmark") : null;
		//应用标识校验
		if(!appmark.equals(appmarkNew)) {
			return "标识错误";	
		}
		//秘钥校验
		String enckeyNew = util.getAttributes("/root/" + key + "/app", "enckey");
		if(!enckey.equals(enckeyNew)) {
			return "秘钥错误";	
		}
		TxtHandle txtHandle = new TxtHandle();
		// The file is read raw and filtered afterwards. The XPath drops every direct child of root
		// that has an app child and is not named key. Since key passed isElementName, it holds no
		// quote that could end the XPath string literal.
		xmlContent = txtHandle.readTxt(Constants.JISXMLPATH);	
		// Only the caller's own node goes back: the other node holds another appmark and enckey.
		return XMLProperties.removeNodes(xmlContent, "/root/*[app][name() != '" + key + "']");
	}
	
	/**
	 * 校验版本信息，返回true/false
	 * @param key
	 * @param appmark
	 * @param enckey
	 * @return
	 */
	public boolean findVersion(String key, String appmark, String enckey) {
		// key is not checked here; a null or blank key fails isElementName below and is rejected
		// the same way as a wrong appmark.
		if("".equals(appmark) || appmark == null || "".equals(enckey) || enckey == null) {
			return false;
		}
		// A missing file returns false before XMLProperties is constructed.
		File file = new File(Constants.JISXMLPATH);
		if(!file.exists()) {
			return false;
		}
		XMLProperties util = new XMLProperties(Constants.JISXMLPATH);
		//应用标识校验
		String appmarkNew = isElementName(key) ? util.getAttributes("/root/" + key + "/app", "appmark") : null;
		if(!appmark.equals(appmarkNew)) {
			return false;
		}
		//秘钥校验
		String enckeyNew = util.getAttributes("/root/" + key + "/app", "enckey");
		if(!enckey.equals(enckeyNew)){
			return false;
		}	
		// The version must parse as an integer of at least 310: "309" gives false and "310" gives
		// true. A non-numeric value makes Integer.parseInt throw NumberFormatException out of this
		// method.
		String version = util.getProperty("version");	
		if(version == null || "".equals(version)) {
			return false;
		} else {
			if(Integer.parseInt(version) < 310) {
				return false;
			}else {
				return true;
			}		
		}	
	}
}
