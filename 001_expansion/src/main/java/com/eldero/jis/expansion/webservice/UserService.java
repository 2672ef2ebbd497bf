/*
 * Applies user-sync requests (add or modify, enable, disable, remove) to a third-party user
 * service that is loaded and called by reflection, using class, method and property names held in
 * a JisConfig. Each public sync method follows one path: check initialisation, clear the shared
 * msg text on both sides, decrypt login name and password in the request map, invoke the
 * configured method, then build a JisMsgEntity whose message joins local errors with the service's
 * own message property. Another method decrypts a unique key with the same encryption settings.
 * Two more write a small HTML page whose script opens the JIS login or register page.
 */
package com.eldero.jis.expansion.webservice;

import com.eldero.common.util.PasswordHelper;
import com.eldero.jis.expansion.entity.JisMsgEntity;
import com.eldero.jis.expansion.util.JisConvert;
import com.eldero.jis.expansion.util.XMLProperties;
import com.eldero.sso.ldap.util.MD5;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserService {
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Used by every reflective call and, in the constructor, to name the classes to load;
	 * getUserInfo replaces it with a config built from its apikey.
	 */
	private JisConfig jisConfig = null;
	private Class<?> userServiceClass = null;
	private Class<?> userEntityClass = null ;
	private Object userService = null; 
	/**
	 * True only when both classes loaded and the service was instantiated; the no-argument
	 * constructor leaves it false, so every sync method on such an instance returns the
	 * configuration error.
	 */
	private boolean isInit = false;
	/**
	 * Error text for the current request, cleared by initMsg and appended to by decrypt, the
	 * reflective calls and jisSyncToUser; it is shared by the whole instance, not kept per call.
	 */
	private String msg = "";
	
	public UserService(JisConfig jisConfig){
		this.jisConfig = jisConfig;
		try {
			userServiceClass = Class.forName(this.jisConfig.userServiceClassPath);
			userEntityClass = Class.forName(this.jisConfig.userEntityClassPath);
			// newInstance needs an accessible no-argument constructor on the service class; any
			// failure here is caught below and leaves isInit false.
			userService = userServiceClass.newInstance();
			if(userServiceClass!=null && userEntityClass!=null && userService!=null){
				isInit = true;
			}
		} catch (Exception e){
			logger.error("Jis反射调用UserService、userEntityClass构造函数失败："+e);
		}
		
	}
	
	public UserService(){
		
	}

	/**
	 * 添加或修改Jis用户，调用规则：
	 * 1、调用findUser()按loginname查找用户，如果找到，调用modifyUser()，否则：
	 * 2、直接调用addUser()
	 * 调用前、出错记录msg，统一放在成功失败返回给JIS的msg里 
	 */
	public JisMsgEntity addModifyUser(Map<String, String> paramater){
		if(!isInit){
			return isNotInit(paramater);
		}
		JisConvert jisConvert = new JisConvert();
		boolean success = false;
		initMsg();
		// decrypt returns null when jix.xml is missing or decryption throws; the item then fails
		// with the message decrypt left in msg, as in enableUser, disableUser and removeUser.
		if(decrypt(paramater)==null){
			return decryptFailed(paramater);
		}
		JisMsgEntity jisMsgEntity = new JisMsgEntity();
		// Runs after decrypt, so the lookup uses the decrypted login name; if no find method is
		// configured this yields null and the request always goes to addUser.
		Object user = findUser(paramater.get("loginname"));//调用findUser找用户 
		// Passing the found user makes the sync update that object in place; with null a new
		// entity instance is filled instead.
		Object userEn = jisSyncToUser(paramater,user);//copy信息
		if(userEn!=null){
			if(user==null){
				success = addUser(userEn);
			}else{
				success = modifyUser(userEn);
			}
		}else{
			msg += "用户为空，或机构不存在！";
		}
		jisMsgEntity.setId(jisConvert.getStringValueInt(paramater.get("id")));
		if(success){
			// Unlike enable, disable and remove, a successful add or modify reports an empty
			// message, dropping any text collected in msg.
			jisMsgEntity.setMessage("");
			jisMsgEntity.setSuccess(true);
		}else{
			// On failure the reported text is local errors first, then whatever the service left
			// in its configured message property.
			msg += findMsg();
			if("".equals(msg)){
				msg = "未捕获到异常，请查看第三方后台日志！";
			}
			jisMsgEntity.setMessage(msg);
			jisMsgEntity.setSuccess(false);
		}
		return jisMsgEntity;
	}
	
	/**
	 * 启用用户，调用后，msg记录在成功失败返回给JIS的信息里
	 */
	public JisMsgEntity enableUser(Map<String, String> paramater){
		if(!isInit){
			return isNotInit(paramater);
		}
		JisConvert jisConvert = new JisConvert();
		boolean success = false;
		initMsg();
		if(decrypt(paramater)==null){
			return decryptFailed(paramater);
		}
		JisMsgEntity jisMsgEntity = new JisMsgEntity();
		if(jisConfig.userEnableMethod!=null && !"".equals(jisConfig.userEnableMethod)){
			try {
				// getMethod finds only public methods taking exactly one String; the result is
				// cast to Boolean, so a null return throws on unboxing and is reported as a
				// reflection failure.
				Method m = userServiceClass.getMethod(jisConfig.userEnableMethod,String.class);
				m.setAccessible(true);
				success = (Boolean)m.invoke(userService, paramater.get("loginname"));
			} catch (Exception e){
				msg += "Jis反射调用UserService.enableUser失败："+e;
				logger.error("Jis反射调用UserService.enableUser失败："+e);
			}
		}else{
			msg += "enableUser方法没有配置！";
		}
		jisMsgEntity.setId(jisConvert.getStringValueInt(paramater.get("id")));
		msg += findMsg();
		if(success){
			jisMsgEntity.setMessage(msg);
			jisMsgEntity.setSuccess(true);
		}else{
			if("".equals(msg)){
				msg = "未捕获到异常，请查看第三方后台日志！";
			}
			jisMsgEntity.setMessage(msg);
			jisMsgEntity.setSuccess(false);
		}
		return jisMsgEntity;
	}
	
	/**
	 * 禁用用户，调用后，msg记录在成功失败返回给JIS的信息里
	 */
	public JisMsgEntity disableUser(Map<String, String> paramater){
		if(!isInit){
			return isNotInit(paramater);
		}
		JisConvert jisConvert = new JisConvert();
		boolean success = false;
		initMsg();
		if(decrypt(paramater)==null){
			return decryptFailed(paramater);
		}
		JisMsgEntity jisMsgEntity = new JisMsgEntity();
		if(jisConfig.userDisableMethod!=null && !"".equals(jisConfig.userDisableMethod)){
			try {
				Method m = userServiceClass.getMethod(jisConfig.userDisableMethod,String.class);
				m.setAccessible(true);
				success = (Boolean)m.invoke(userService, paramater.get("loginname"));
			} catch (Exception e){
				msg += "Jis反射调用UserService.disableUser失败："+e;
				logger.error("Jis反射调用UserService.disableUser失败："+e);
			}
		}else{
			msg += "disableUser方法没有配置！";
		}
		jisMsgEntity.setId(jisConvert.getStringValueInt(paramater.get("id")));
		msg += findMsg();
		if(success){
			jisMsgEntity.setMessage(msg);
			jisMsgEntity.setSuccess(true);
		}else{
			if("".equals(msg)){
				msg = "未捕获到异常，请查看第三方后台日志！";
			}
			jisMsgEntity.setMessage(msg);
			jisMsgEntity.setSuccess(false);
		}
		return jisMsgEntity;
	}
	
	/**
	 * 添加用户，调用之前已保证用户不存在
	 * @param user
	 */
	private boolean addUser(Object user){
		boolean success = false;
		if(jisConfig.userAddMethod!=null && !"".equals(jisConfig.userAddMethod)){
			try {
				// The lookup uses the loaded entity class as the exact parameter type, so a method
				// declared with a supertype of it is not found.
				Method m = userServiceClass.getMethod(jisConfig.userAddMethod,userEntityClass);
				m.setAccessible(true);
				success = (Boolean)m.invoke(userService, user);
			} catch (Exception e){
				msg += "Jis反射调用UserService.addUser失败："+e;	
				logger.error("Jis反射调用UserService.addUser失败："+e);
			}
		}else{
			msg += "addUser方法没有配置！";
		}
		return success;
	}
	
	/**
	 * 修改用户信息，调用之前已保证用户存在
	 * @param user
	 */
	private boolean modifyUser(Object user){
		boolean success = false;
		if(jisConfig.userModifyMethod!=null && !"".equals(jisConfig.userModifyMethod)){
			try {
				Method m = userServiceClass.getMethod(jisConfig.userModifyMethod,userEntityClass);
				m.setAccessible(true);
				success = (Boolean)m.invoke(userService, user);
			} catch (Exception e){
				msg += "Jis反射调用UserService.modifyUser失败："+e;
				logger.error("Jis反射调用UserService.modifyUser失败："+e);
			}
		}else{
			msg += "modifyUser方法没有配置！";
		}
		return success;
	}
	
	/**
	 * jis对象同步到第三方对象，按配置的字段对应关系把map中的值set到user上
	 * @param map
	 * @param user 已存在的第三方用户，为null时新建
	 * @return 第三方用户对象，机构不存在或复制出错时返回null
	 */
	private Object jisSyncToUser(Map<String, String> map,Object user) {
		JisConvert jisConvert = new JisConvert();
		Object userEn = null;
		String strField = "";
		try {
			if(user!=null){
				userEn = user;
			}else{
				userEn = userEntityClass.newInstance();
			}
			
			// With no field mapping configured the entity is returned unchanged, which for a new
			// user means a blank instance gets added.
			if(jisConfig.userEntity==null){
				return userEn;
			}
			Set<String> ks = jisConfig.userEntity.keySet();
			String value = "";
			for(String k : ks){
				// userEntity maps a request key to a bean property name; for example a mapping
				// from key k to property p copies the converted map.get(k) into p with BeanUtils,
				// while empty property names and the id key are skipped.
				strField = jisConfig.userEntity.get(k);
				value = jisConvert.getValue(map.get(k));
				if(strField==null||"".equals(strField)||"id".equals(k)){
					continue;
				}
				if("groupid".equals(k)){
					String groupcode = map.get("groupcode");
					String groupid = "";
					// When the code matches "10001" or the config key is "outer", groupid stays
					// empty and the lookup is skipped.
					if(!"10001".equals(groupcode) && !"outer".equals(jisConfig.key)){//默认机构和大众用户单独处理
						GroupService groupService = new GroupService(jisConfig);
						groupid = groupService.findIdByCode(map.get("groupcode"));
						if(groupid==null || "".equals(groupid)){
							// Returning null makes addModifyUser report the missing user or group
							// instead of saving.
							return null;//机构信息为空处理，返回null
						}
					}
					BeanUtils.setProperty(userEn, strField, groupid);
				}else{
					BeanUtils.setProperty(userEn, strField, value);
				}
			}
		} catch (Exception e){
			msg += "Jis反射调用UserEntity.jisSyncToUser失败："+e;
			logger.error("Jis反射调用UserEntity.jisSyncToUser失败："+e);
			// Any failure part way discards the partly filled entity, including an existing user
			// that was already partly changed in memory.
			userEn = null;
		}
		return userEn;
	}

	/**
	 * 删除用户，msg记录在成功失败返回给JIS的信息里
	 */
	public JisMsgEntity removeUser(Map<String, String> paramater){
		if(!isInit){
			return isNotInit(paramater);
		}
		JisConvert jisConvert = new JisConvert();
		boolean success = false;
		initMsg();
		if(decrypt(paramater)==null){
			return decryptFailed(paramater);
		}
		JisMsgEntity jisMsgEntity = new JisMsgEntity();
		if(jisConfig.userRemoveMethod!=null && !"".equals(jisConfig.userRemoveMethod)){
			try {
				Method m = userServiceClass.getMethod(jisConfig.userRemoveMethod,String.class);
				m.setAccessible(true);
				success = (Boolean)m.invoke(userService, paramater.get("loginname"));
			} catch (Exception e){
				msg += "Jis反射调用UserService.removeUser失败："+e;
				logger.error("Jis反射调用UserService.removeUser失败："+e);
			}
		}else{
			msg += "removeUser方法没有配置！";
		}
		jisMsgEntity.setId(jisConvert.getStringValueInt(paramater.get("id")));
		msg += findMsg();
		if(success){
			jisMsgEntity.setMessage(msg);
			jisMsgEntity.setSuccess(true);
		}else{
			if("".equals(msg)){
				msg += "未捕获到异常，请查看第三方后台日志！";
			}
			jisMsgEntity.setMessage(msg);
			jisMsgEntity.setSuccess(false);
		}
		return jisMsgEntity;
	}
	
	/**
	 * 反射调用查找用户方法
	 * @param jisloginname
	 * @return
	 */
	private Object findUser(String jisloginname){
		Object userEn = null;
		if(jisConfig.userFindMethod!=null && !"".equals(jisConfig.userFindMethod)){
			try {
				Method m = userServiceClass.getMethod(jisConfig.userFindMethod,String.class);
				m.setAccessible(true);
				// The result is returned untyped; any non-null value counts as an existing user in
				// addModifyUser.
				userEn = m.invoke(userService, jisloginname);  
			} catch (Exception e){
				msg += "Jis反射调用UserService.findUser失败："+e;
				logger.error("Jis反射调用UserService.findUser失败："+e);
			}
		}
		return userEn;
	}
	
	/**
	 * 反射获取msg信息
	 * @return
	 */
	private String findMsg(){
		String msg = "";
		if(jisConfig.userMsg!=null && !"".equals(jisConfig.userMsg)){
			try {
				// The service's message property is read with BeanUtils, so the service needs a
				// readable bean property with that name.
				msg = BeanUtils.getProperty(userService, jisConfig.userMsg);
			} catch (Exception e){
				logger.error("Jis反射调用UserService.initMsg失败："+e);
			}
		}
		return msg;
	}
	
	/**
	 * 反射重新初始化msg(内部方法)
	 */
	private void initMsg(){
		msg = "";
		if(jisConfig.userMsg!=null && !"".equals(jisConfig.userMsg)){
			try {
				// Clearing the service's message before each call keeps text from an earlier
				// request out of this request's result.
				BeanUtils.setProperty(userService, jisConfig.userMsg, "");
			} catch (Exception e){
				logger.error("Jis反射调用UserService.initMsg失败："+e);
			}
		}
	}
	
	/**
	 * 反射没初始化完成，或配置文件错误的情况返回信息(内部方法)
	 * @param paramater
	 * @return
	 */
	private JisMsgEntity isNotInit(Map<String, String> paramater){
		JisConvert jisConvert = new JisConvert();
		JisMsgEntity jisMsgEntity = new JisMsgEntity();
		jisMsgEntity.setId(jisConvert.getStringValueInt(paramater.get("id")));
		jisMsgEntity.setSuccess(false);
		jisMsgEntity.setMessage("第三方配置文件错误！");
		return jisMsgEntity;
	}
	
	/**
	 * 解密失败时返回信息，msg里是decrypt记录的原因(内部方法)
	 * @param paramater
	 * @return
	 */
	private JisMsgEntity decryptFailed(Map<String, String> paramater){
		JisConvert jisConvert = new JisConvert();
		JisMsgEntity jisMsgEntity = new JisMsgEntity();
		jisMsgEntity.setId(jisConvert.getStringValueInt(paramater.get("id")));
		jisMsgEntity.setSuccess(false);
		jisMsgEntity.setMessage(msg);
		return jisMsgEntity;
	}
	
	/**
	 * 解密数据(内部方法)
	 * @param paramater
	 * @return
	 */
	private Map<String, String> decrypt(Map<String, String> paramater){
		// Changes the caller's map in place and returns it, or returns null after appending a
		// reason to msg.
		MD5 md5 = new MD5();
		try {
			String logname = paramater.get("loginname");
			String logpass = paramater.get("loginpass");

			// The file must exist before its version is read; a missing file is turned into an
			// exception so it takes the same failure path.
			File file = new File(Constants.JISXMLPATH);
			if (!file.exists()) {
				msg += "jix.xml文件不存在，请检查！";
				throw new Exception(msg);
			}
			XMLProperties xmlpro = new XMLProperties(Constants.JISXMLPATH);
			String version = xmlpro.getProperty("version");
			// Types "1" and "2" decrypt both name and password, "11" and "21" only the password;
			// any other value leaves both as received.
			if ("1".equals(jisConfig.encryptType)) {
				logname = md5.decrypt(logname, jisConfig.enckey);
				logpass = md5.decrypt(logpass, jisConfig.enckey);
			} else if ("2".equals(jisConfig.encryptType)) {
				logname = md5.decryptMB(logname, jisConfig.enckey);
				logpass = md5.decryptMB(logpass, jisConfig.enckey);
			} else if ("11".equals(jisConfig.encryptType)) {
				logpass = md5.decrypt(logpass, jisConfig.enckey);
			} else if ("21".equals(jisConfig.encryptType)) {
				logpass = md5.decryptMB(logpass, jisConfig.enckey);
			}
			// A non-numeric version makes parseInt throw, which is caught below and fails the
			// request; a version of 310 or more re-encodes the decrypted password with
			// PasswordHelper.
			if ((version != null && !"".equals(version))&& Integer.parseInt(version) >= 310) {
				logpass = PasswordHelper.encodePwd(logpass);
			}
			paramater.put("loginname", logname);
			paramater.put("loginpass", logpass);
		} catch (Exception e) {
			msg += "JIS用户名密码解密失败！";
			paramater = null;
			logger.error("JIS用户名密码解密失败！" + e.getMessage());
		}
		return paramater;
	}

	public String getUserInfo(String uniquekey, int loginType, String apikey) {
		// The full-width plus sign is replaced by an ASCII plus before decryption.
		uniquekey = uniquekey.replace("＋", "+");
		jisConfig = new JisConfig(apikey);
		MD5 md5 = new MD5();
		// The encryption type values are distinct, so at most one of these branches runs; types
		// "11" and "21" decrypt only when loginType is 2, otherwise the key comes back unchanged
		// apart from the plus replacement.
		if ("1".equals(jisConfig.encryptType)) {
			uniquekey = md5.decrypt(uniquekey, jisConfig.enckey);
		}
		if ("2".equals(jisConfig.encryptType)) {
			uniquekey = md5.decryptMB(uniquekey, jisConfig.enckey);
		}
		if ("11".equals(jisConfig.encryptType) && loginType==2) {
			uniquekey = md5.decrypt(uniquekey, jisConfig.enckey);
		}
		if ("21".equals(jisConfig.encryptType) && loginType==2) {
			uniquekey = md5.decryptMB(uniquekey, jisConfig.enckey);
		}
		
		return uniquekey;
	}

	public String callbackUserInfo(String username, String apptag, String apikey) {
		// The call uses the instance's current jisConfig; the apikey argument is not read.
		CallBackService callBack = new CallBackService(jisConfig);
		return callBack.callbackUserInfo(username, apptag);
	}
	
	public void redirectToJIS(HttpServletResponse response,String apikey,int islogout){
    	JisSynService jisSynService = new JisSynService();
    	JisConfig jisConfig = null;
    	// The config comes from JisSynService, not from the instance field: "inner" selects the
    	// inner config and any other value, including null, the outer one.
    	if("inner".equals(apikey)){
    		jisConfig = jisSynService.getJisInnerConfig();
    	}else{
    		jisConfig = jisSynService.getJisouterConfig();
   		}
    	String jisUrl = jisConfig.jisurl;
    	// Adds a slash only when needed, so a base ending in "jis/" and one ending in "jis" both
    	// become ".../jis/login.jsp".
    	if(jisUrl.endsWith("/")){
    		jisUrl += "login.jsp";
    	}else{
    		jisUrl += "/login.jsp";
    	}
    	String appmark = jisConfig.appmark;
    	// The date parameter is the current time in milliseconds, so each generated URL differs
    	// from the one before.
    	jisUrl += "?appmark="+appmark+"&islogout="+islogout+"&date="+System.currentTimeMillis();
    	try {
			// A script page that opens the URL in the top window is written instead of sending an
			// HTTP redirect; write errors are only logged.
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<script>");
			out.println("window.open('" + jisUrl + "', '_top')");
			out.println("</script>");
			out.println("</html>");
		} catch (Exception e) {
			logger.error("redirectToJIS()  Error:", e);
		}
    }
	
	/**
	 * Builds the URL the same way as redirectToJIS, pointing at the register action and without
	 * the islogout parameter.
	 */
	public void redirectToJISRegister(HttpServletResponse response,String apikey){
    	JisSynService jisSynService = new JisSynService();
    	JisConfig jisConfig = null;
    	if("inner".equals(apikey)){
    		jisConfig = jisSynService.getJisInnerConfig();
    	}else{
    		jisConfig = jisSynService.getJisouterConfig();
   		}
    	String jisUrl = jisConfig.jisurl;
    	if(jisUrl.endsWith("/")){
    	  jisUrl += "front/register/register.do";
    	}else{
    	  jisUrl += "/front/register/register.do";
    	}
    	String appmark = jisConfig.appmark;
    	jisUrl += "?appmark="+appmark+"&date="+System.currentTimeMillis();
    	try {
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<script>");
			out.println("window.open('" + jisUrl + "', '_top')");
			out.println("</script>");
			out.println("</html>");
		} catch (Exception e) {
			logger.error("redirectToJISRegister()  Error:", e);
		}
    }
}
