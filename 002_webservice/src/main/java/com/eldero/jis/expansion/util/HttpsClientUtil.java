package com.eldero.jis.expansion.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContexts;

/**
 * https表单提交工具类，使用客户端证书
 */
public class HttpsClientUtil {

	/**
	 * POSTs keys[i]=values[i] as a UTF-8 form over https. The keystore gives the client
	 * certificate, and the server certificate it holds is the one trusted.
	 */
	public static String postInfoByCertificate(String keystorefile, String keypassword, String url,
			List<String> keys, List<String> values) throws Exception {
		// One password opens both the keystore and the key inside it.
		char[] password = keypassword.toCharArray();
		File keystore = new File(keystorefile);
		// The same file serves as key store and trust store, so the server must present a
		// certificate held there.
		SSLContext sslContext = SSLContexts.custom().loadKeyMaterial(keystore, password, password)
				.loadTrustMaterial(keystore, password).build();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// values must have at least as many entries as keys; extra values are ignored.
		for (int i = 0; i < keys.size(); i++) {
			params.add(new BasicNameValuePair(keys.get(i), values.get(i)));
		}
		// UTF-8 encodes the form and decodes an undeclared body.
		return HttpClientUtil.post(HttpClients.custom().setSSLContext(sslContext).build(), url, params, "UTF-8");
	}
}
