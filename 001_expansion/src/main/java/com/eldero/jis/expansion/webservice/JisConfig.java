/*
 * Loads one side ("inner" or "outer") of the JIS extension's XML configuration into public fields.
 * These cover the class and method names for group and user handling, per-attribute mappings for
 * the group and user entities, and the app's transport settings. The constructor stores the key
 * and then calls init, which reads the file at Constants.JISXMLPATH once through XMLProperties.
 * After that the object is plain data, read by JisSync and by the services built from it. toString
 * dumps most of the fields as text for logging.
 */
package com.eldero.jis.expansion.webservice;

import com.eldero.jis.expansion.util.XMLProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * jis扩展服务 配置信息 实体类
 *
 */
public class JisConfig {
	/**
	 * 打印日志
	 */
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * Selects the child of /root ("inner" or "outer") under which every setting except version is
	 * looked up; it must be set before init runs.
	 */
	protected String key = ""; // 参数inner/outer
	public String groupEntityClassPath = ""; // inner 机构实体类路径
	public String groupServiceClassPath = ""; // inner 机构service类路径
	public String groupAddMethod = ""; // inner 机构Service类中Add方法名
	public String groupModifyMethod = ""; // inner 机构Service类中Modify方法名
	public String groupRemoveMethod = ""; // inner 机构Service类中Remove方法名
	public String groupFindMethod = ""; // inner 机构Service类中Find方法名
	public String groupMsg = ""; // inner 机构Service类中接口新增修改删除是否信息返回
	/**
	 * Maps each attribute name of the groupentity element, except path, to that attribute's value;
	 * it stays the empty map created here when the element has no attributes.
	 */
	public Map<String, String> groupEntity = new HashMap<String, String>(); // 机构实体类每个属性对应的get/set方法

	public String userEntityClassPath = ""; // inner/outer 用户实体类路径
	public String userServiceClassPath = ""; // inner/outer 用户service类路径
	public String userAddMethod = ""; // inner/outer 用户Service类中Add方法名
	public String userModifyMethod = ""; // inner/outer 用户Service类中Modify方法名
	public String userRemoveMethod = ""; // inner/outer 用户Service类中Remove方法名
	public String userFindMethod = ""; // inner/outer 用户Service类中Find方法名
	public String userMsg = ""; // inner/outer 用户Service类中接口新增修改删除是否信息返回
	public String userEnableMethod = ""; // inner/outer 启用用户
	public String userDisableMethod = ""; // inner/outer 停用用户

	/**
	 * Built the same way as groupEntity, but from the userentity element.
	 */
	public Map<String, String> userEntity = new HashMap<String, String>(); // 用户对应的实体类每个属性对应的get/set方法

	public String encryptType = ""; // 远程传输 加密类型
	public String enckey = ""; // 接口调用买方密匙
	public String jisurl = ""; // 接口调用卖方地址
	public String appmark = ""; // 标识
	public String version ="";//版本信息

	/**
	 * The key is assigned first because init builds every node path from it.
	 */
	public JisConfig(String key) {
		this.key = key;
		init();
	}

	/**
	 * 读取配置文件信息
	 */
	private void init() {
		// Any failure while reading is logged and swallowed, so fields assigned before the failing
		// call keep what was read and the rest keep their initial values.
		try {
			XMLProperties util = new XMLProperties(Constants.JISXMLPATH);
			String path = null;
			//版本信息
			path = "/root";
			// version is the only value read from the root element itself rather than from the
			// key's subtree.
			this.version = util.getAttributes(path, "version");
			
			//机构信息
			// 得到实体类路径
			path = "/root/" + key + "/groupentity"; // 机构实体类节点
			this.groupEntityClassPath = util.getAttributes(path, "path");
			// 遍历机构实体类属性
			ArrayList<String> list = util.getAttributeNames(path);
			if (list != null && list.size() > 0) {
				// A fresh map replaces the default only when the element has at least one
				// attribute; with only a path attribute the new map ends up empty.
				groupEntity = new HashMap<String, String>();
				for (String attributeName : list) {
					if (!"path".equals(attributeName)) {
						groupEntity.put(attributeName, util.getAttributes(path, attributeName));
					}
				}
			}

			// 得到机构service类路径
			path = "/root/" + key + "/groupservice";
			this.groupServiceClassPath = util.getAttributes(path, "path");
			this.groupAddMethod = util.getAttributes(path, "addmethod");
			this.groupModifyMethod = util.getAttributes(path, "modifymethod");
			this.groupRemoveMethod = util.getAttributes(path, "removemethod");
			this.groupFindMethod = util.getAttributes(path, "findmethod");
			this.groupMsg = util.getAttributes(path, "msg");

			//用户信息
			// 得到用户实体类路径
			path = "/root/" + key + "/userentity"; // 用户实体类节点
			this.userEntityClassPath = util.getAttributes(path, "path");
			// 遍历用户实体类属性
			list = util.getAttributeNames(path);
			if (list != null && list.size() > 0) {
				userEntity = new HashMap<String, String>();
				for (String attributeName : list) {
					if (!"path".equals(attributeName)) {
						userEntity.put(attributeName, util.getAttributes(path, attributeName));
					}
				}
			}

			// 得到用户service类路径
			path = "/root/" + key + "/userservice";
			this.userServiceClassPath = util.getAttributes(path, "path");
			this.userAddMethod = util.getAttributes(path, "addmethod");
			this.userModifyMethod = util.getAttributes(path, "modifymethod");
			this.userRemoveMethod = util.getAttributes(path, "removemethod");
			this.userFindMethod = util.getAttributes(path, "findmethod");
			this.userMsg = util.getAttributes(path, "msg");
			// enablemethod and disablemethod are read only for the user service; the group service
			// has no counterparts.
			this.userEnableMethod = util.getAttributes(path, "enablemethod");
			this.userDisableMethod = util.getAttributes(path, "disablemethod");

			//应用信息
			path = "/root/" + key + "/app";
			// appmark and enckey are cached here, but JisSync reads them again from the file on
			// each call to compare against the caller's values.
			this.encryptType = util.getAttributes(path, "encrypttype");
			this.enckey = util.getAttributes(path, "enckey");
			this.jisurl = util.getAttributes(path, "jisurl");
			this.appmark = util.getAttributes(path, "appmark");
		} catch (Exception e) {
			logger.error("读取配置文件出错:", e);
		}
	}
	
	/**
	 * Writes one name:value line per field, then one line per entity map entry with its raw
	 * attribute name and value; jisurl and appmark are not included, and map lines follow HashMap
	 * iteration order.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer(2048);
		sb.append("version:").append(version).append("\n");
		sb.append("groupEntityClassPath:").append(groupEntityClassPath).append("\n");
		sb.append("groupServiceClassPath:").append(groupServiceClassPath).append("\n");
		sb.append("groupAddMethod:").append(groupAddMethod).append("\n");
		sb.append("groupModifyMethod:").append(groupModifyMethod).append("\n");
		sb.append("groupRemoveMethod:").append(groupRemoveMethod).append("\n");
		sb.append("groupFindMethod:").append(groupFindMethod).append("\n");
		sb.append("groupMsg:").append(groupMsg).append("\n");
		//遍历输出groupEntity的key value
		if(groupEntity!=null){
			Set<String> sets =  groupEntity.keySet();
			// The loop variable hides the key field, so inside this loop key is the attribute
			// name.
			for(String key : sets){
				sb.append(key).append(":").append(groupEntity.get(key)).append("\n");
			}
		}
		
		sb.append("userEntityClassPath:").append(userEntityClassPath).append("\n");
		sb.append("userServiceClassPath:").append(userServiceClassPath).append("\n");
		sb.append("userAddMethod:").append(userAddMethod).append("\n");
		sb.append("userModifyMethod:").append(userModifyMethod).append("\n");
		sb.append("userRemoveMethod:").append(userRemoveMethod).append("\n");
		sb.append("userFindMethod:").append(userFindMethod).append("\n");
		sb.append("userMsg:").append(userMsg).append("\n");
		sb.append("userEnableMethod:").append(userEnableMethod).append("\n");
		sb.append("userDisableMethod:").append(userDisableMethod).append("\n");
		//遍历输出userEntity的key value
		if(userEntity!=null){
			Set<String> sets =  userEntity.keySet();
			for(String key : sets){
				sb.append(key).append(":").append(userEntity.get(key)).append("\n");
			}
		}
		
		sb.append("encrypttype:").append(encryptType).append("\n");
		sb.append("enckey:").append(enckey).append("\n");
		return sb.toString();
	}
}
