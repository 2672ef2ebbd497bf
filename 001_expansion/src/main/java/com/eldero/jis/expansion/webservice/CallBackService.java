/*
 * Calls two Jis web services over Axis RPC: one returns user information for a login user and app
 * mark, the other returns the organisation tree under a group code, each as a string. Each public
 * method builds the service URL from the configured base address and gets a fresh Call from
 * getCall. It then declares its parameters, appending the matching values to the shared list, and
 * sets the operation name before handing off to invoke. Any failure ends as an empty string rather
 * than an exception.
 */
package com.eldero.jis.expansion.webservice;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 调用Jis服务类，获取第三方组织机构树和用户关系
 */
class CallBackService {
	protected final Log logger = LogFactory.getLog(getClass());
	private JisConfig jisConfig = null;//配置文件对象
	protected List<Object> value = new ArrayList<Object>();//Webservice传递参数集合
	protected Call call = null;//Call主要是为了RPC调用Jis
	private String operation = ""; //Webservice方法名称
	/**
	 * Passed to Call.setTimeout, so each remote call gives up after five seconds.
	 */
	private int overtime = 5000;//操作超时(毫秒)
	
	public CallBackService(JisConfig jisConfig) {
		this.jisConfig=jisConfig;
	}
	/**
	 * 获取Jis请求对象
	 * @param jisurl	Jsi请求路径
	 * @return Call对象(RPC调用Jis)
	 */
	protected Call getCall(String jisurl) {
		// Both an empty URL and a failure while building the Call yield null, which the callers
		// treat as a reason to skip the request and return an empty string.
		if (jisurl == null || jisurl.equals("")) {
			return null;
		}

		try {
			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(jisurl));
			call.setTimeout(overtime);
			return call;
		} catch (Exception e) {
			logger.error("CallBackService  getCall() error", e);
			return null;
		}
	}

	/**
	 * Jis第三方回调用户
	 * @param loginuser	当前登录人信息
	 * @param appmark	app验证标记
	 * @return 用户集合
	 */
	public String callbackUserInfo(String loginuser,String appmark) {
		if (jisConfig == null) {
			return "";
		}
		String jisurl = "";
		// Joins base and path with exactly one slash: a base ending in "/" gets
		// "services/WSUser?wsdl", and any other base gets "/services/WSUser?wsdl".
		if (jisConfig.jisurl.endsWith("/")) {
			jisurl = jisConfig.jisurl + "services/WSUser?wsdl";
		} else {
			jisurl = jisConfig.jisurl + "/services/WSUser?wsdl";
		}
		String result = "";
		call = getCall(jisurl);
		if (call != null) {
			try {
				call.addParameter("loginuser", XMLType.XSD_STRING,
						ParameterMode.IN);
				// invoke sends value.toArray() by position, so each value must be added in the
				// same order as its addParameter declaration.
				value.add(loginuser);
				call.addParameter("appmark", XMLType.XSD_STRING,ParameterMode.IN);
				value.add(appmark);
				call.setReturnType(XMLType.XSD_STRING);
				this.setOperation("sendUserInfo");
				// A remote failure makes invoke return null; the result is then "".
				Object answer = this.invoke();
				result = answer == null ? "" : (String) answer;
			} catch (Exception e) {
				logger.error("CallBackService callbackUserInfo()  Error:", e);
			}
		}
		return result;
	}
	
	/**
	 * Jis第三方回调查询所有组织机构树方法
	 * @param groupCode	第三方组织机构唯一标识
	 * @return	组织机构集合
	 */
	
	public String callBackAllParGroup(String groupCode){
		if (jisConfig == null) {
			return "";
		}
		String jisurl = "";
		if (jisConfig.jisurl.endsWith("/")) {
			jisurl = jisConfig.jisurl + "services/WSGroup?wsdl";
		} else {
			jisurl = jisConfig.jisurl + "/services/WSGroup?wsdl";
		}
		String result = "";
		call = getCall(jisurl);
		if (call != null) {
			try {
				call.addParameter("groupCode", XMLType.XSD_STRING,
						ParameterMode.IN);
				value.add(groupCode);
				call.setReturnType(XMLType.XSD_STRING);
				this.setOperation("findAllParGroup");
				Object answer = this.invoke();
				result = answer == null ? "" : (String) answer;
			} catch (Exception e) {
				logger.error("CallBackService callBackAllParGroup()  Error:", e);
			}
		}
		return result;
	}

	/**
	 * jis通用调用
	 * @return	调用结果
	 */
	protected Object invoke() {
		Object obj = null;
		try {
			// Uses whichever operation was last set, so callers set it before calling here; only
			// RemoteException is caught, and it turns into a null result.
			call.setOperationName(this.operation);
			obj = call.invoke(value.toArray());
		} catch (RemoteException e) {
			logger.error("CallBackService invoke()  Error:", e);
		}
		return obj;
	}

	/*
	 * getter and setter method
	 */
	
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
