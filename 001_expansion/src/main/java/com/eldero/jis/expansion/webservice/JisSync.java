/*
 * Serves as the base for the web service entry points. It checks the caller's key, appmark and
 * enckey against the app element of the shared XML configuration. It then either dispatches
 * records to the subclass (receive), returns part of the configuration text (findXml) or checks
 * the configured version (findVersion). Both JisConfig objects are static, so every instance and
 * subclass shares them, and they are built together on first use. The credential values are read
 * again from the file on each call rather than taken from the cached configs.
 */
package com.eldero.jis.expansion.webservice;

import com.eldero.jis.expansion.entity.JisMsgEntity;
import com.eldero.jis.expansion.util.JisConvert;
import com.eldero.jis.expansion.util.JsonJisUtil;
import com.eldero.jis.expansion.util.TxtHandle;
import com.eldero.jis.expansion.util.XMLProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * jis扩展服务 webservice服务基类
 *
 */
public abstract class JisSync {

	/**
	 * These are static and set only through initConfigInfo; they are null until the first getter
	 * or receive call.
	 */
	protected static JisConfig innerConfigInfo; // inner配置信息
	protected static JisConfig outerConfigInfo; // outer配置信息

	/**
	 * 初始化配置参数
	 */
	protected void initConfigInfo() {
		// Both are rebuilt together and each reads the XML file, so calling either getter while
		// its config is null also refreshes the other one.
		innerConfigInfo = new JisConfig("inner");
		outerConfigInfo = new JisConfig("outer");
	}

	/**
	 * 获得权限配置信息
	 * 
	 * @return innerConfigInfo
	 */
	public JisConfig getJisInnerConfig() {
		if (innerConfigInfo == null) {
			initConfigInfo();
		}
		return innerConfigInfo;
	}

	/**
	 * 获得用户配置信息
	 * 
	 * @return outerConfigInfo
	 */
	public JisConfig getJisouterConfig() {
		if (outerConfigInfo == null) {
			initConfigInfo();
		}
		return outerConfigInfo;
	}

	/**
	 * 接收入口方法 用户/机构新增，修改，删除
	 * 
	 * @param json
	 *            json字符串，接收用户/机构信息
	 * 
	 * @param key
	 *            key字符串，inner/outer
	 *
	 * @param appmark
	 *            买方的appmark字符串，inner/outer分别对应
	 * 
	 * @param enckey
	 *            买方的enckey字符串，inner/outer分别对应
	 * 
	 * @return returnValue(msgList转换的String的json格式数据)
	 */
	public String receive(String json, String key, String appmark, String enckey) {
		// 初始化json转换类
		JisConvert jisConvert = new JisConvert();
		String returnValue = "";
		// Parsing comes before the checks because every rejection reply needs the ids of the
		// incoming records.
		List<Map<String, String>> list = JsonJisUtil.StringToList(json, Map.class);

		// Checks run in a fixed order: blank arguments, unknown key, appmark mismatch, enckey
		// mismatch. The first failure returns one failure entry per record, all with the same
		// message.
		if ("".equals(json) || "".equals(key) || key == null || "".equals(appmark) || appmark == null || "".equals(enckey)
				|| enckey == null) {
			System.out.println("receive：key或者appmark或者enckey参数为空");
			List<JisMsgEntity> msgList = new ArrayList<JisMsgEntity>();
			for (Map<String, String> map : list) {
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

		if (!isConfigKey(key)) {
			System.out.println("receive：key参数错误");
			List<JisMsgEntity> msgList = new ArrayList<JisMsgEntity>();
			for (Map<String, String> map : list) {
				JisMsgEntity jisMsgEntity = new JisMsgEntity();
				jisMsgEntity.setId(jisConvert.getStringValueInt(map.get("id")));
				jisMsgEntity.setMessage("receive：key参数错误");
				jisMsgEntity.setSuccess(false);
				msgList.add(jisMsgEntity);
			}
			returnValue = JsonJisUtil.objectToString(msgList);
			return returnValue;
		}

		// The configs are loaded only here, after validation, because doReveive needs them and the
		// checks above do not.
		if (innerConfigInfo == null || outerConfigInfo == null) {
			initConfigInfo();
		}

		XMLProperties util = new XMLProperties(Constants.JISXMLPATH);

		// 返回appmark
		String node = "/root/" + key + "/app";
		// The comparison uses the value read from the file now, not the cached JisConfig, so edits
		// to the file's appmark take effect without reloading the configs.
		String appmarkNew = util.getAttributes(node, "appmark");
		// 判断appmark是否相等
		if (!appmark.equals(appmarkNew)) {
			System.out.println("receive：appmark标识错误");
			List<JisMsgEntity> msgList = new ArrayList<JisMsgEntity>();
			for (Map<String, String> map : list) {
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

		// 返回enckey
		node = "/root/" + key + "/app";
		String enckeyNew = util.getAttributes(node, "enckey");
		// 判断enckey是否相等
		if (!enckey.equals(enckeyNew)) {
			System.out.println("receive：enckey错误");
			List<JisMsgEntity> msgList = new ArrayList<JisMsgEntity>();
			for (Map<String, String> map : list) {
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

		// A null result from doReveive leaves the reply as an empty string.
		List<JisMsgEntity> msgList = this.doReveive(list, key);
		if (msgList != null) {
			returnValue = JsonJisUtil.objectToString(msgList);
		}

		return returnValue;
	}

	/**
	 * 抽象方法，机构和用户分别进行业务逻辑处理
	 * 
	 * @param list
	 *            Map类型的集合
	 * @return List<JisMsgEntity> JisMsgEntity集合
	 */
	protected abstract List<JisMsgEntity> doReveive(List<Map<String, String>> list, String key);

	/**
	 * 查询权限XML文件方法
	 * 
	 * @param key
	 *            查询xml文件类型inner或outer
	 * @param appmark
	 *            买方appmark
	 * @param enckey
	 *            买方enckey
	 * @return xml文件内容，只含key对应的节点
	 */
	public String findXml(String key, String appmark, String enckey) {
		// Unlike receive, failures here come back as short plain-text messages instead of a JSON
		// list.
		if ("".equals(key) || key == null || "".equals(appmark) || appmark == null || "".equals(enckey)
				|| enckey == null) {
			System.out.println("findXml：key或者appmark参数为空");
			return "参数为空";
		}

		if (!isConfigKey(key)) {
			System.out.println("findXml：key参数错误");
			return "参数错误";
		}

		XMLProperties util = new XMLProperties(Constants.JISXMLPATH);

		// 返回appmark
		String node = "/root/" + key + "/app";
		String appmarkNew = util.getAttributes(node, "appmark");
		// 判断appmark是否相等
		if (!appmark.equals(appmarkNew)) {
			System.out.println("findXml：appmark标识错误");
			return "标识错误";
		}

		// 返回enckey
		node = "/root/" + key + "/app";
		String enckeyNew = util.getAttributes(node, "enckey");
		// 判断enckey是否相等
		if (!enckey.equals(enckeyNew)) {
			System.out.println("findXml：enckey错误");
			return "秘钥错误";
		}

		TxtHandle txtHandle = new TxtHandle();
		// The XPath keeps root children that have no app element; for key inner it removes only a
		// sibling such as outer that does have one.
		String xmlString = txtHandle.readTxt(Constants.JISXMLPATH);
		// Only the caller's own node goes back: the other node holds another appmark and enckey.
		return XMLProperties.removeNodes(xmlString, "/root/*[app][name() != '" + key + "']");
	}

	/**
	 * 查询版本信息
	 * @param key
	 * @param appmark
	 * @param enckey
	 * @return
	 */
	public boolean findVersion(String key, String appmark, String enckey) {
		// key is not tested for emptiness here; isConfigKey rejects null and empty values anyway.
		if ("".equals(appmark) || appmark == null || "".equals(enckey) || enckey == null) {
			System.out.println("findVersion：key或者appmark参数为空");
			return false;
		}

		if (!isConfigKey(key)) {
			return false;
		}

		// Without the file there is nothing to compare, so the method returns false before
		// XMLProperties is built.
		File file = new File(Constants.JISXMLPATH);
		if (!file.exists()) {
			return false;
		}

		XMLProperties util = new XMLProperties(Constants.JISXMLPATH);

		// 返回appmark
		String node = "/root/" + key + "/app";
		String appmarkNew = util.getAttributes(node, "appmark");
		// 判断appmark是否相等
		if (!appmark.equals(appmarkNew)) {
			System.out.println("findXml：appmark标识错误");
			return false;
		}

		// 返回enckey
		node = "/root/" + key + "/app";
		String enckeyNew = util.getAttributes(node, "enckey");
		// 判断enckey是否相等
		if (!enckey.equals(enckeyNew)) {
			System.out.println("findXml：enckey错误");
			return false;
		}

		String version = util.getProperty("version");
		if (version == null || "".equals(version)) {
			return false;
		}
		// The value must parse as an integer of at least 310; for example, "309" gives false and
		// "310" gives true.
		if (Integer.parseInt(version) < 310) {
			return false;
		}

		return true;
	}

	/**
	 * 判断key是否为配置节点inner/outer
	 */
	private static boolean isConfigKey(String key) {
		// Putting the constant first makes a null key return false instead of throwing.
		return "inner".equals(key) || "outer".equals(key);
	}

}
