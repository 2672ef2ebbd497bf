/*
 * Applies organisation records pushed by Jis to a third-party system. JisConfig names that
 * system's service and entity classes and the methods and properties to use, and they are reached
 * only through reflection. addModifyGroup looks the group up by code, copies the pushed fields
 * onto the found or a new entity, then calls the configured add or modify method; removeGroup
 * calls the configured remove method with the group code. Errors collect in msg along with the
 * service's own message property, and each of these operations returns them in a JisMsgEntity.
 * findAllParGroup fetches a tree from Jis and converts each record into a new entity the same way.
 */
package com.eldero.jis.expansion.webservice;

import com.eldero.jis.expansion.entity.JisMsgEntity;
import com.eldero.jis.expansion.util.JisConvert;
import com.eldero.jis.expansion.util.JsonJisUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 处理Jis第三方组织机构实现类，负责同步
 * jis推送的组织机构。添加修改或删除信息
 */
public class GroupService {
	protected final Log logger = LogFactory.getLog(getClass());
	private JisConfig jisConfig=null; //Jis配置文件类
	private Class<?> groupServiceClass=null;//第三方服务类描述对象
	private Class<?> groupEntityClass=null;//第三方实体类描述对象
	private Object groupService = null;//第三方服务实体对象
	/**
	 * Parent group id resolved by jisSyncToGroup. It is only reassigned when the configuration
	 * maps "pargroupid", so otherwise it keeps its value from an earlier call on the same
	 * instance.
	 */
	private String groupId="";	//机构Id
	/**
	 * 标志位，判断当前类是否初始化成功
	 * 标志false，未初始化
	 * 标志true：已初始化
	 */
	private boolean isInit=false;
	/**
	 * 错误信息拼接字符串
	 */
	private String msg="";
	/**
	 * 构造方法初始化类对象
	 * @param jisConfig	Jis配置文件类
	 */
	public GroupService(JisConfig jisConfig){
		this.jisConfig=jisConfig;
		try {
			groupServiceClass=Class.forName(this.jisConfig.groupServiceClassPath);
			groupEntityClass=Class.forName(this.jisConfig.groupEntityClassPath);
			// newInstance needs a public no-argument constructor. If any of these three steps
			// throws, isInit stays false and every add, modify or remove call answers with the
			// configuration error.
			groupService = groupServiceClass.newInstance();
			if(groupServiceClass!=null && groupEntityClass!=null && groupService!=null){
				isInit=true;
			}
		} catch (Exception e) {
			logger.error("Jis反射调用GroupService、groupEntityClass构造函数失败：" , e);
		}
	}
	
	/**
	 * 根据jis推送的组织机构数据
	 * 添加或修改机构信息（实现反射得修改、添加数据）
	 * @param map	jis组织机构数据
	 * @return 渲染json对象
	 */
	public JisMsgEntity addModifyGroup(Map<String,String> map){
		JisConvert jisConvert=new JisConvert();
		if(!isInit){
			return this.isNotInit(map);
		}
		// Clears both msg and the third-party message property, so the returned text reflects only
		// this request.
		this.initMsg();
		JisMsgEntity jisMsgEntity=new JisMsgEntity();
		boolean success=false;
		String groupcode=map.get("groupcode");
		//外网用户机构（10001）不同步
		if("10001".equals(groupcode)){
			success = true;
			msg+="外网用户机构不同步！";
		}else{
			Object oldGroup=findGroup(groupcode);//通过第三方接口查询是否已经存在该组织机构
			// When oldGroup exists, it is the object whose properties get overwritten, so the
			// modify method receives the stored entity carrying the pushed values.
			Object newGroup=jisSyncToGroup(map,oldGroup); //根据Jis配置文件转换数据
			String parcode=map.get("parcode");
			// A non-empty parcode whose parent could not be resolved to an id stops the sync. For
			// example, parcode "100" with no group found for "100" leaves groupId "", and neither
			// add nor modify runs.
			if(parcode!=null && !"".equals(parcode) && (groupId==null || "".equals(groupId))){
				msg+="机构为空，或父机构不存在！";
			}else if(oldGroup==null){
				success = addGroup(newGroup); //添加
			}else{
				success = modifyGroup(newGroup); //修改
			}
		}
		jisMsgEntity.setId(jisConvert.getStringValueInt(map.get("id")));
		msg+=this.findMsg();
		if(success){
			jisMsgEntity.setMessage(msg);
			jisMsgEntity.setSuccess(true);
		}else{
			// Ensures a failed result never carries an empty message.
			if("".equals(msg)){
				msg="未捕获到异常，请查看第三方后台日志！";
			}
			jisMsgEntity.setMessage(msg);
			jisMsgEntity.setSuccess(false);
		}
		return jisMsgEntity;
	}
	
	/**
	 * 删除机构信息（通过反射）
	 * @param map	jis组织机构数据
	 * @return 渲染Json对象
	 */
	public JisMsgEntity removeGroup(Map<String,String> map){
		if(!isInit){
			return this.isNotInit(map);
		}
		JisConvert jisConvert=new JisConvert();
		JisMsgEntity jisMsgEntity=new JisMsgEntity();
		boolean success=false;
		this.initMsg();
		// The configured method must take a single String, the group code, and return a Boolean.
		if(jisConfig.groupRemoveMethod!=null && !"".equals(jisConfig.groupRemoveMethod)){
			try {
				Method removeMethod=groupServiceClass.getMethod(jisConfig.groupRemoveMethod, String.class);
				success=(Boolean)removeMethod.invoke(groupService, map.get(Constants.GROUPCODE));
			} catch (Exception e) {
				msg+="Jis反射调用GroupService.removeGroup失败：" +e;
			}
		}else{
			msg+="removeGroup方法没有配置！";
		}
		jisMsgEntity.setId(jisConvert.getStringValueInt(map.get("id")));
		msg+=this.findMsg();
		if(success){
			jisMsgEntity.setMessage(msg);
			jisMsgEntity.setSuccess(true);
		}else{
			if("".equals(msg)){
				msg="未捕获到异常，请查看第三方后台日志！";
			}
			jisMsgEntity.setMessage(msg);
			jisMsgEntity.setSuccess(false);
		}
		return jisMsgEntity;
	}
	
	/**
	 * 添加机构信息
	 * 通过反射添加机构信息
	 * @param group 添加机构对象
	 * @return 是否添加成功
	 */
	private boolean addGroup(Object group){
		boolean success = false;
		if(jisConfig.groupAddMethod!=null && !"".equals(jisConfig.groupAddMethod)){
			try {
				// Looked up by the configured name with the entity class as its only parameter
				// type, so the third-party method must accept exactly that class.
				Method addMethod = groupServiceClass.getMethod(jisConfig.groupAddMethod, groupEntityClass);
				addMethod.setAccessible(true);
				success = (Boolean)addMethod.invoke(groupService, group);
			} catch (Exception e) {
				msg+="Jis反射调用GroupService.addGroup失败：" +e;
				logger.error("Jis反射调用GroupService.addGroup失败：" , e);
			}
		}else{
			msg+="addGroup方法没有配置！";
		}
		return success;
	}
	
	/**
	 * 修改机构信息（通过反射）
	 * @param group	修改后机构信息
	 * @return 修改是否成功
	 */
	private boolean modifyGroup(Object group){
		boolean success = false;
		if(jisConfig.groupModifyMethod!=null && !"".equals(jisConfig.groupModifyMethod)){
			try {
				Method modifyMethod = groupServiceClass.getMethod(jisConfig.groupModifyMethod, groupEntityClass);
				modifyMethod.setAccessible(true);
				success = (Boolean)modifyMethod.invoke(groupService, group);
			} catch (Exception e) {
				msg+="Jis反射调用GroupService.addGroup失败：" +e;
				logger.error("Jis反射调用GroupService.addGroup失败：" , e);
			}
		}else{
			msg+="modifyGroup方法没有配置！";
		}
		return success;
	}
	/**
	 * 根据Jis配置的组织机构实体类属性和Jis推送组织机构数据
	 * 同步Jis组织机构到第三方组织机构类对象中
	 * @param map	jis组织机构数据
	 * @param groupEntity 第三方组织机构实体类对象
	 * @return	当前第三方组织机构实体类对象
	 */
	private Object jisSyncToGroup(Map<String,String> map,Object groupEntity){
		JisConvert jisconvert=new JisConvert();
		String strField= "";
		try {
			if(groupEntity == null){
				groupEntity = groupEntityClass.newInstance();
			}
			if(jisConfig.groupEntity == null){
				return groupEntity;
			}
			
			// Keys are Jis field names and values are entity property names; entries with an empty
			// property name and the "id" key are skipped. With
			// {"groupname":"name","pargroupid":"parentId"}, the pushed groupname value goes into
			// name. parentId receives the id found for the pushed parcode rather than a pushed
			// value.
			Set<String> keys = jisConfig.groupEntity.keySet();
			String value="";
			for(String key : keys){
				strField = jisConfig.groupEntity.get(key);
				value=jisconvert.getValue(map.get(key));
				if(strField !=null && !"".equals(strField) && !"id".equals(key)){
					if(!"pargroupid".equals(key)){
						BeanUtils.setProperty(groupEntity, strField, value);
					}else{
						groupId=this.findIdByCode(map.get(Constants.PARCODE));
						BeanUtils.setProperty(groupEntity, strField, groupId);
					}
				}
			}
		} catch (Exception e) {
			msg+="Jis反射调用GroupEntity.jisSyncToGroup失败："+e;
			logger.error("Jis反射调用GroupEntity.jisSyncToGroup失败：" , e);
		}
		return groupEntity;
	}
	/**
	 * 通过机构代码获取机构ID  父ID
	 * @param groupCode	组织机构代码
	 * @return 机构主键
	 */
	public String findIdByCode(String groupCode){
		Object groupEn=null;
		String id="";
		if(groupCode==null || "".equals(groupCode)){
			return id;
		}
		try {
			groupEn = this.findGroup(groupCode);
			if(groupEn!=null){
				// Reads the entity property that the configuration maps "id" to; a missing code or
				// a group that is not found gives "".
				id=BeanUtils.getProperty(groupEn, jisConfig.groupEntity.get("id"));
			}
		} catch (Exception e) {
			logger.error("Jis反射调用GroupService.findIdByCode失败：" , e);
		}
		return id;
	}
	/**
	 * 通过第三方接口根据组织机构代码查询机构是否存在
	 * @param groupCode	组织机构代码
	 * @return	机构对象
	 */
	private Object findGroup(String groupCode){
		Object groupEn=null;
		if(jisConfig.groupFindMethod!=null && !"".equals(jisConfig.groupFindMethod)){
			try {
				Method findMethod=groupServiceClass.getMethod(jisConfig.groupFindMethod, String.class);
				findMethod.setAccessible(true);
				groupEn=findMethod.invoke(groupService, groupCode);
			} catch (Exception e) {
				msg+="Jis反射调用GroupService.findGroup失败："+e;
				logger.error("Jis反射调用GroupService.findGroup失败：" , e);
			}
		}else{
			msg+="findGroup方法没有配置！";
		}
		return groupEn;
	}
	
	/**
	 * 获取第三方异常信息
	 * @return 第三方异常信息字符串
	 */
	private String findMsg(){
		String msg="";
		if(jisConfig.groupMsg!=null && !"".equals(jisConfig.groupMsg)){
			try {
				// Reads the third-party service's message property named in the configuration, so
				// its text is appended to msg after each operation.
				msg=BeanUtils.getProperty(groupService, jisConfig.groupMsg);
			} catch (Exception e) {
				msg+="Jis反射调用GroupService.findMsg失败："+e;
				logger.error("Jis反射调用GroupService.findMsg失败：" , e);
			}
		}
		return msg;
	}
	
	/**
	 * 初始化第三方异常信息
	 */
	private void initMsg(){
		msg="";
		if(jisConfig.groupMsg!=null && !"".equals(jisConfig.groupMsg)){
			try {
				BeanUtils.setProperty(groupService, jisConfig.groupMsg, "");
			} catch (Exception e) {
				logger.error("Jis反射调用GroupService.initMsg失败：" , e);
			}
		}
	}

	/**
	 * 当初始化失败时，反馈错误信息
	 * @param map 当前组织机构信息
	 * @return	返回jisJson对象
	 */
	private JisMsgEntity isNotInit(Map<String,String> map){
		JisConvert jisConvert=new JisConvert();
		JisMsgEntity jisMsgEntity=new JisMsgEntity();
		jisMsgEntity.setId(jisConvert.getStringValueInt(map.get("id")));
		jisMsgEntity.setSuccess(false);
		jisMsgEntity.setMessage("第三方配置文件错误！");
		return jisMsgEntity;
	}

	/**
	 * 获取所有机构信息，将返回的json，解析成类对象
	 * @param groupCode jis查询父机构的Code
	 * @return	转换后的GROUP类对象集合
	 */
	public ArrayList<Object> findAllParGroup(String groupCode){
		ArrayList<Object> list = new ArrayList<Object>();
		CallBackService callBackService=new CallBackService(jisConfig);
		String listJson=callBackService.callBackAllParGroup(groupCode);
		// Each record becomes a fresh entity because oldGroup is passed as null; when the parsed
		// list is null or empty, the result is an empty list.
		List<Map<String, String>> syncList=JsonJisUtil.StringToList(listJson,Map.class);
		if(syncList!=null && syncList.size()>0){
			for(Map<String,String> map : syncList){
				list.add(this.jisSyncToGroup(map, null));
			}
			return list;
		}
		return list;
	}
	
	
}
