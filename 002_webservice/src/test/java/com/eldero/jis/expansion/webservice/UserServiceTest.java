/*
 * Checks AppConfig and UserService against a fresh copy of the shipped jis.xml for each test. It
 * covers writing app settings and reading them back, decrypting login keys per node, and the
 * redirect pages written to a response.
 */
package com.eldero.jis.expansion.webservice;

import static com.eldero.jis.expansion.webservice.WebappFixture.APPMARK;
import static com.eldero.jis.expansion.webservice.WebappFixture.ENCKEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

import com.eldero.jis.expansion.entity.JisAppEntity;
import com.eldero.jis.expansion.util.XMLProperties;
import com.eldero.sso.ldap.util.MD5;

public class UserServiceTest {

	private File config;

	@Before
	public void deploy() throws Exception {
		config = WebappFixture.start();
	}

	@Test
	public void appConfigWritesBothNodesAndReadsTheInnerOne() {
		JisAppEntity app = new JisAppEntity();
		app.setAppmark("newapp");
		app.setEncrypttype("2");
		app.setEnckey("newkey");
		app.setJisurl("https://localhost:8443/");
		// writeJisApp writes the same settings into both the inner and the outer app element.
		AppConfig.writeJisApp(app);
		XMLProperties xml = new XMLProperties(config.getPath());
		assertEquals("newapp", xml.getAttributes("/root/outer/app", "appmark"));
		assertEquals("2", xml.getAttributes("/root/inner/app", "encrypttype"));

		xml.setAttributes(config.getPath(), "/root/inner/app", "enckey", "fromfile");
		xml.setAttributes(config.getPath(), "/root/inner/app", "keystorefile", "/tmp/jis.p12");
		xml.setAttributes(config.getPath(), "/root/inner/app", "keypassword", "secret");
		// AppConfig reads the inner element, as the enckey edited only there shows. setAttributes
		// only changes existing attributes, so the shipped inner app must already carry
		// keystorefile and keypassword.
		AppConfig.iniAppConfig();
		assertEquals("newapp", AppConfig.CONFIG.getAppmark());
		assertEquals("fromfile", AppConfig.CONFIG.getEnckey());
		assertEquals("https://localhost:8443/", AppConfig.CONFIG.getJisurl());
		assertEquals("/tmp/jis.p12", AppConfig.CONFIG.getKeystorefile());
		assertEquals("secret", AppConfig.CONFIG.getKeypassword());
	}

	@Test
	public void loginKeyIsDecryptedAsTheChosenNodeSays() {
		MD5 md5 = new MD5();
		UserService userService = new UserService();
		// The node name picks the decryption: inner reverses encrypt, and outer reverses
		// encryptMB. Full-width plus signs in place of plus signs still decode to the login name.
		assertEquals("alice", userService.getUserInfo(md5.encrypt("alice", ENCKEY).replace("+", "＋"), 1, "inner"));
		assertEquals("李四", userService.getUserInfo(md5.encryptMB("李四", ENCKEY), 1, "outer"));
	}

	@Test
	public void redirectPagesOpenJisInTheTopWindow() {
		UserService userService = new UserService();
		StringWriter page = new StringWriter();
		// The page opens the JIS login page in window.open with the appmark, islogout=1 and a date
		// parameter.
		userService.redirectToJIS(response(page), "inner", 1);
		assertTrue(page.toString(), page.toString().contains(
				"window.open('http://localhost:8081/login.jsp?appmark=" + APPMARK + "&islogout=1&date="));
		page = new StringWriter();
		userService.redirectToJISRegister(response(page), "outer");
		assertTrue(page.toString(), page.toString().contains(
				"window.open('http://localhost:8081/front/register/register.do?appmark=" + APPMARK + "&date="));
	}

	/**
	 * A proxy implements HttpServletResponse with getWriter only. Any other call throws
	 * UnsupportedOperationException, so the test fails if a redirect method touches anything but
	 * the writer.
	 */
	private static HttpServletResponse response(StringWriter page) {
		final PrintWriter writer = new PrintWriter(page, true);
		return (HttpServletResponse) Proxy.newProxyInstance(UserServiceTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					if ("getWriter".equals(method.getName())) {
						return writer;
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}
}
