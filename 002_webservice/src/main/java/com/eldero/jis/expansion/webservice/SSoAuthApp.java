/*
 * Static client for a remote gateway. Each public method signs a request with the configured
 * appmark and enckey, wraps its own arguments as a JSON params field, and posts it to
 * AppConfig.CONFIG's jisurl plus "gateway/interface.do", naming the operation in servicename. The
 * transport is chosen per call from that URL: one containing "https:" goes through HttpsClientUtil
 * with the configured keystore file and password, and any other goes through HttpClientUtil as
 * UTF-8 form fields. Every exception is logged and turns into a null return; otherwise the raw
 * response string is passed back unparsed. Configuration is read from AppConfig.CONFIG on every
 * call, so no setup call is needed.
 */
package com.eldero.jis.expansion.webservice;

import com.eldero.jis.expansion.util.JsonJisUtil;
import com.eldero.common.util.security.SecurityUtil;
import com.eldero.jis.expansion.entity.JisAppEntity;
import com.eldero.jis.expansion.util.HttpClientUtil;
import com.eldero.jis.expansion.util.HttpsClientUtil;
import com.eldero.jis.expansion.util.SSoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SSoAuthApp {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private SSoAuthApp() {
	}

	protected static final Log logger = LogFactory.getLog(SSoAuthApp.class);

	/**
	 * Every request method overwrites this with the URL it is about to call, so it carries nothing
	 * a later call depends on.
	 */
	private static String strUrl = "";

	/**
	 * An empty type is replaced by "5", but a null type stays null and goes into the JSON as such.
	 * A null isCurrent becomes the string "null" through concatenation. The response is trimmed
	 * before it is returned.
	 */
	public static String findUserApps(String userName, String type,
			Integer isCurrent) {
		String result = null;
		try {
			if ("".equals(type)) {
				type = "5";
			}

			JisAppEntity jisApp = AppConfig.CONFIG;
			String appMark = jisApp.getAppmark();
			String appWord = jisApp.getEnckey();
			// The 14-digit yyyyMMddHHmmss stamp, formatted in the JVM's default time zone, is both
			// sent as time and folded into sign, so both must come from this one value.
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = sf.format(new Date());
			String sign = createSign(appMark, appWord, time);
			// The path is concatenated directly onto jisurl, so the configured URL must end with
			// "/" for the two parts to join into a valid address.
			strUrl = AppConfig.CONFIG.getJisurl() + "gateway/interface.do";

			Map<String, String> param = new HashMap<String, String>();
			param.put("type", type);
			param.put("username", userName);
			param.put("isCurrent", isCurrent + "");
			// The transport choice is a plain substring test for "https:" anywhere in the full
			// URL.
			if (strUrl.contains("https:")) {
				// The HTTPS client takes field names and values as two parallel lists. Each add to
				// key must be followed by the matching add to values, or names and values are
				// paired wrongly.
				List<String> key = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				key.add("appmark");
				values.add(appMark);
				key.add("sign");
				values.add(sign);
				key.add("time");
				values.add(time);
				key.add("servicename");
				values.add("findUserApps");
				key.add("params");
				values.add(JsonJisUtil.objectToString(param));
				result = HttpsClientUtil.postInfoByCertificate(
						AppConfig.CONFIG.getKeystorefile(),
						AppConfig.CONFIG.getKeypassword(), strUrl, key, values);
			} else {
				// Sends the same five fields as the HTTPS branch, as name/value form pairs posted
				// in UTF-8.
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				qparams.add(new BasicNameValuePair("appmark", appMark));
				qparams.add(new BasicNameValuePair("sign", sign));
				qparams.add(new BasicNameValuePair("time", time));
				qparams.add(new BasicNameValuePair("servicename",
						"findUserApps"));
				qparams.add(new BasicNameValuePair("params", JsonJisUtil
						.objectToString(param)));
				result = HttpClientUtil.postInfo(strUrl, qparams, "UTF-8");
			}
			// Reached only after a post. If the post returned null, trim throws, the catch logs
			// it, and result is still null when returned.
			result = result.trim();
		} catch (Exception e) {
			logger.error("ticketValidate error", e);
		}
		return result;
	}

	/**
	 * Sends uuid and username as the params JSON under servicename getTicket. Signing, transport
	 * choice and trimming follow findUserApps; any exception gives null.
	 */
	public static String getTicket(String uuid, String username) {
		String result = null;
		try {
			JisAppEntity jisApp = AppConfig.CONFIG;
			String appMark = jisApp.getAppmark();
			String appWord = jisApp.getEnckey();
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = sf.format(new Date());
			String sign = createSign(appMark, appWord, time);
			strUrl = AppConfig.CONFIG.getJisurl() + "gateway/interface.do";

			Map<String, String> param = new HashMap<String, String>();
			param.put("uuid", uuid);
			param.put("username", username);

			if (strUrl.contains("https:")) {
				List<String> key = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				key.add("appmark");
				values.add(appMark);
				key.add("sign");
				values.add(sign);
				key.add("time");
				values.add(time);
				key.add("servicename");
				values.add("getTicket");
				key.add("params");
				values.add(JsonJisUtil.objectToString(param));
				result = HttpsClientUtil.postInfoByCertificate(
						AppConfig.CONFIG.getKeystorefile(),
						AppConfig.CONFIG.getKeypassword(), strUrl, key, values);
			} else {
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				qparams.add(new BasicNameValuePair("appmark", appMark));
				qparams.add(new BasicNameValuePair("sign", sign));
				qparams.add(new BasicNameValuePair("time", time));
				qparams.add(new BasicNameValuePair("servicename", "getTicket"));
				qparams.add(new BasicNameValuePair("params", JsonJisUtil
						.objectToString(param)));
				result = HttpClientUtil.postInfo(strUrl, qparams, "UTF-8");
			}
			result = result.trim();
		} catch (Exception e) {
			logger.error("getTicket error", e);
		}
		return result;
	}

	/**
	 * Posts the ticket alone as params and returns the trimmed gateway answer, or null after any
	 * exception.
	 */
	public static String ticketValidate(String ticket) {
		String result = null;
		try {
			JisAppEntity jisApp = AppConfig.CONFIG;
			String appMark = jisApp.getAppmark();
			String appWord = jisApp.getEnckey();
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = sf.format(new Date());
			String sign = createSign(appMark, appWord, time);
			strUrl = AppConfig.CONFIG.getJisurl() + "gateway/interface.do";

			Map<String, String> param = new HashMap<String, String>();
			param.put("ticket", ticket);

			if (strUrl.contains("https:")) {
				List<String> key = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				key.add("appmark");
				values.add(appMark);
				key.add("sign");
				values.add(sign);
				key.add("time");
				values.add(time);
				key.add("servicename");
				values.add("ticketValidate");
				key.add("params");
				values.add(JsonJisUtil.objectToString(param));
				result = HttpsClientUtil.postInfoByCertificate(
						AppConfig.CONFIG.getKeystorefile(),
						AppConfig.CONFIG.getKeypassword(), strUrl, key, values);
			} else {
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				qparams.add(new BasicNameValuePair("appmark", appMark));
				qparams.add(new BasicNameValuePair("sign", sign));
				qparams.add(new BasicNameValuePair("time", time));
				qparams.add(new BasicNameValuePair("servicename",
						"ticketValidate"));
				qparams.add(new BasicNameValuePair("params", JsonJisUtil
						.objectToString(param)));
				result = HttpClientUtil.postInfo(strUrl, qparams, "UTF-8");
			}
			result = result.trim();
		} catch (Exception e) {
			logger.error("ticketValidate error", e);
		}
		return result;
	}

	/**
	 * Unlike the three methods above, this one returns the response without trimming, so any
	 * surrounding whitespace from the gateway reaches the caller.
	 */
	public static String findUserByToken(String token) {
		String result = null;
		try {
			JisAppEntity jisApp = AppConfig.CONFIG;
			String appMark = jisApp.getAppmark();
			String appWord = jisApp.getEnckey();
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = sf.format(new Date());
			String sign = createSign(appMark, appWord, time);
			strUrl = AppConfig.CONFIG.getJisurl() + "gateway/interface.do";

			Map<String, String> param = new HashMap<String, String>();
			param.put("token", token);
			if (strUrl.contains("https:")) {
				List<String> key = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				key.add("appmark");
				values.add(appMark);
				key.add("sign");
				values.add(sign);
				key.add("time");
				values.add(time);
				key.add("servicename");
				values.add("findUserByToken");
				key.add("params");
				values.add(JsonJisUtil.objectToString(param));
				result = HttpsClientUtil.postInfoByCertificate(
						AppConfig.CONFIG.getKeystorefile(),
						AppConfig.CONFIG.getKeypassword(), strUrl, key, values);
			} else {
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				qparams.add(new BasicNameValuePair("appmark", appMark));
				qparams.add(new BasicNameValuePair("sign", sign));
				qparams.add(new BasicNameValuePair("time", time));
				qparams.add(new BasicNameValuePair("servicename",
						"findUserByToken"));
				qparams.add(new BasicNameValuePair("params", JsonJisUtil
						.objectToString(param)));
				result = HttpClientUtil.postInfo(strUrl, qparams, "UTF-8");
			}
		} catch (Exception e) {
			logger.error("findUserByToken error", e);
		}
		return result;
	}

	/**
	 * Sends token and proxyapp in params under servicename generateTicket. As in findUserByToken,
	 * the response is returned untrimmed, or null after any exception.
	 */
	public static String generateTicket(String token, String proxyapp) {
		String result = null;
		try {
			JisAppEntity jisApp = AppConfig.CONFIG;
			String appMark = jisApp.getAppmark();
			String appWord = jisApp.getEnckey();
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = sf.format(new Date());
			String sign = createSign(appMark, appWord, time);
			strUrl = AppConfig.CONFIG.getJisurl() + "gateway/interface.do";

			Map<String, String> param = new HashMap<String, String>();
			param.put("token", token);
			param.put("proxyapp", proxyapp);

			if (strUrl.contains("https:")) {
				List<String> key = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				key.add("appmark");
				values.add(appMark);
				key.add("sign");
				values.add(sign);
				key.add("time");
				values.add(time);
				key.add("servicename");
				values.add("generateTicket");
				key.add("params");
				values.add(JsonJisUtil.objectToString(param));
				result = HttpsClientUtil.postInfoByCertificate(
						AppConfig.CONFIG.getKeystorefile(),
						AppConfig.CONFIG.getKeypassword(), strUrl, key, values);
			} else {
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				qparams.add(new BasicNameValuePair("appmark", appMark));
				qparams.add(new BasicNameValuePair("sign", sign));
				qparams.add(new BasicNameValuePair("time", time));
				qparams.add(new BasicNameValuePair("servicename",
						"generateTicket"));
				qparams.add(new BasicNameValuePair("params", JsonJisUtil
						.objectToString(param)));
				result = HttpClientUtil.postInfo(strUrl, qparams, "UTF-8");
			}
		} catch (Exception e) {
			logger.error("generateTicket error", e);
		}
		return result;
	}

	/**
	 * Login credentials go into params, which is AES-encrypted here rather than sent as plain JSON
	 * as in the other methods. The response is returned untrimmed.
	 */
	public static String userValidate(String token, String loginname,
			String password, String usertype) {
		String result = null;
		try {
			JisAppEntity jisApp = AppConfig.CONFIG;
			String appMark = jisApp.getAppmark();
			String appWord = jisApp.getEnckey();
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = sf.format(new Date());
			String sign = createSign(appMark, appWord, time);
			strUrl = AppConfig.CONFIG.getJisurl() + "gateway/interface.do";
			Map<String, String> param = new HashMap<String, String>();
			param.put("loginname", loginname);
			param.put("password", password);
			param.put("usertype", usertype);

			if (strUrl.contains("https:")) {
				List<String> key = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				key.add("appmark");
				values.add(appMark);
				key.add("sign");
				values.add(sign);
				key.add("time");
				values.add(time);
				key.add("servicename");
				values.add("userValidate");
				key.add("params");
				// The same enckey that is mixed into sign also serves as the AES key, so
				// decrypting params on the receiving side needs this app's enckey.
				String enparam = SecurityUtil.AESEncode(
						JsonJisUtil.objectToString(param), jisApp.getEnckey());
				values.add(enparam);
				result = HttpsClientUtil.postInfoByCertificate(
						AppConfig.CONFIG.getKeystorefile(),
						AppConfig.CONFIG.getKeypassword(), strUrl, key, values);
			} else {
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				qparams.add(new BasicNameValuePair("appmark", appMark));
				qparams.add(new BasicNameValuePair("sign", sign));
				qparams.add(new BasicNameValuePair("time", time));
				qparams.add(new BasicNameValuePair("servicename",
						"userValidate"));
				// The plain-HTTP branch encrypts params the same way, so the credentials never
				// travel as readable JSON on either transport.
				String enparam = SecurityUtil.AESEncode(
						JsonJisUtil.objectToString(param), jisApp.getEnckey());
				qparams.add(new BasicNameValuePair("params", enparam));
				result = HttpClientUtil.postInfo(strUrl, qparams, "UTF-8");
			}
		} catch (Exception e) {
			logger.error("userValidate error", e);
		}
		return result;
	}

	/**
	 * sign = MD5(appmark + enckey + time). For example, appmark "a", enckey "k" and time
	 * "20240101120000" give MD5("ak20240101120000"). A null appmark or enckey is joined as
	 * "null".
	 */
	private static String createSign(String appMark, String appWord, String time) {
		return SSoUtil.encodeMd5(appMark + appWord + time);
	}
}
