/*
 * Sends a form POST and returns the response body as text, encoding both in the given charset.
 * postInfo builds a default client. post accepts any client, which lets HttpsClientUtil in this
 * package pass one set up with a client certificate.
 */
package com.eldero.jis.expansion.util;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * http表单提交工具类
 */
public class HttpClientUtil {

	/**
	 * POSTs the pairs as a form encoded in charset and returns the body read in that charset.
	 */
	public static String postInfo(String url, List<NameValuePair> params, String charset) throws IOException {
		return post(HttpClients.createDefault(), url, params, charset);
	}

	/**
	 * Closes the response and then the client in finally blocks, even on failure, so a client
	 * passed in cannot be used again afterwards.
	 */
	static String post(CloseableHttpClient client, String url, List<NameValuePair> params, String charset)
			throws IOException {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, charset));
			CloseableHttpResponse response = client.execute(post);
			try {
				return EntityUtils.toString(response.getEntity(), charset);
			} finally {
				response.close();
			}
		} finally {
			client.close();
		}
	}
}
