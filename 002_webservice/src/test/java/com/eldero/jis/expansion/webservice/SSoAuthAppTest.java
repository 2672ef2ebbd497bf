/*
 * Runs SSoAuthApp, UserService and GroupService against local JIS servers over HTTP and HTTPS. The
 * class starts both servers once, using a newly generated PKCS12 key pair. Before each test, a
 * fresh copy of jis.xml is deployed, its inner app is pointed at the HTTP server, and AppConfig is
 * reloaded. Answers are JSON, read field by field with JsonJisUtil.getValue, where a missing field
 * reads as an empty string.
 */
package com.eldero.jis.expansion.webservice;

import static com.eldero.jis.expansion.webservice.WebappFixture.APPMARK;
import static com.eldero.jis.expansion.webservice.WebappFixture.ENCKEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldero.jis.expansion.util.JsonJisUtil;
import com.eldero.jis.expansion.util.XMLProperties;
import com.eldero.sso.ldap.util.MD5;
import com.hostapp.entity.HostGroup;
import com.hostapp.service.HostGroupService;
import com.jisstandin.JisStandIn;
import com.sun.net.httpserver.HttpServer;

public class SSoAuthAppTest {

	private static HttpServer http;
	private static HttpServer https;
	private static File keystore;
	private File config;

	@BeforeClass
	public static void startJis() throws Exception {
		keystore = new File(Files.createTempDirectory("jis").toFile(), "jis.p12");
		// keytool from the running JDK makes a self-signed RSA key for localhost. The SAN entry
		// lets HTTPS host name checks accept localhost.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "jis", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext",
				"SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		// Exit code 0 means the keystore was written; both the HTTPS server and the client
		// certificate test depend on it.
		assertEquals(0, keytool.waitFor());
		JisStandIn jis = new JisStandIn(APPMARK, ENCKEY);
		// Port 0 lets the system pick a free port, which the tests read back through getAddress.
		http = jis.startHttp(0);
		https = jis.startHttps(0, keystore.getPath(), "changeit");
	}

	@AfterClass
	public static void stopJis() {
		http.stop(0);
		https.stop(0);
	}

	@Before
	public void deploy() throws Exception {
		config = WebappFixture.start();
		pointAt("http://localhost:" + http.getAddress().getPort() + "/");
	}

	/**
	 * setAttributes only changes attributes that already exist, so the shipped inner app must
	 * carry jisurl. iniAppConfig then reloads AppConfig.CONFIG from the edited file.
	 */
	private void pointAt(String jisurl) {
		XMLProperties xml = new XMLProperties(config.getPath());
		xml.setAttributes(config.getPath(), "/root/inner/app", "jisurl", jisurl);
		AppConfig.iniAppConfig();
	}

	private static String value(String json, String key) {
		return JsonJisUtil.getValue(json, key);
	}

	@Test
	public void ticketsAndTokensChainThroughTheGateway() {
		// The token from the first validation leads to the user's groupcode. generateTicket makes
		// a ticket for another app that validates to the same user.
		String ticket = value(SSoAuthApp.getTicket("uuid-1", "alice"), "ticket");
		String validated = SSoAuthApp.ticketValidate(ticket);
		assertEquals("alice", value(validated, "loginname"));
		// The same ticket fails a second validation.
		assertEquals("false", value(SSoAuthApp.ticketValidate(ticket), "success"));
		String token = value(validated, "token");
		assertEquals("sales", value(SSoAuthApp.findUserByToken(token), "groupcode"));
		String proxied = value(SSoAuthApp.generateTicket(token, "otherapp"), "ticket");
		assertEquals("alice", value(SSoAuthApp.ticketValidate(proxied), "loginname"));
		assertEquals("false", value(SSoAuthApp.getTicket("uuid-2", "nobody"), "success"));
	}

	@Test
	public void usersAreCheckedWithEncodedCredentials() {
		// No token is given; the login name and password alone decide the result.
		assertEquals("true", value(SSoAuthApp.userValidate(null, "alice", "alice123", "1"), "success"));
		assertEquals("false", value(SSoAuthApp.userValidate(null, "alice", "wrong", "1"), "success"));
		String apps = SSoAuthApp.findUserApps("alice", "", 1);
		assertEquals(APPMARK, value(apps, "appmark"));
		assertEquals("5", value(apps, "type"));
		// An unknown user has no apps, so appmark is absent and reads as an empty string.
		assertEquals("", value(SSoAuthApp.findUserApps("nobody", "1", 1), "appmark"));
	}

	@Test
	public void httpsCallsPresentTheClientCertificate() {
		XMLProperties xml = new XMLProperties(config.getPath());
		// The client uses the server's own keystore both for its certificate and for trust, so the
		// self-signed certificate is accepted in both directions. These attributes must also
		// already exist in the file.
		xml.setAttributes(config.getPath(), "/root/inner/app", "keystorefile", keystore.getPath());
		xml.setAttributes(config.getPath(), "/root/inner/app", "keypassword", "changeit");
		pointAt("https://localhost:" + https.getAddress().getPort() + "/");
		assertEquals("true", value(SSoAuthApp.userValidate(null, "alice", "alice123", "1"), "success"));
	}

	@Test
	public void callsAreRefusedWhenTheEnckeyDiffersFromTheServers() {
		XMLProperties xml = new XMLProperties(config.getPath());
		xml.setAttributes(config.getPath(), "/root/inner/app", "enckey", "not-the-servers");
		AppConfig.iniAppConfig();
		// The server refuses a call signed with an enckey other than its own.
		assertEquals("sign mismatch", value(SSoAuthApp.getTicket("uuid-3", "alice"), "message"));
	}

	@Test
	public void callBacksBringTheUserAndTheGroupChain() {
		UserService userService = new UserService();
		// getUserInfo decrypts the login key back to the login name.
		assertEquals("alice", userService.getUserInfo(new MD5().encrypt("alice", ENCKEY), 1, "inner"));
		String user = userService.callbackUserInfo("alice", APPMARK, "inner");
		assertEquals("sales", value(user, "groupcode"));
		// callbackUserInfo returns user JSON only for the calling app's appmark and an empty
		// string for any other.
		assertEquals("", userService.callbackUserInfo("alice", "otherapp", "inner"));

		// hq and sales are pushed first so the chain has host groups to link to.
		new JisSynService().receive("[{id:'1',state:'TG',groupcode:'hq',name:'HQ'},"
				+ "{id:'2',state:'TG',groupcode:'sales',name:'Sales',parcode:'hq'}]", "inner", APPMARK, ENCKEY);
		List<Object> groups = new GroupService(new JisConfig("inner")).findAllParGroup("east");
		// The chain for east holds three groups: east first, with sales' id as its parent, and hq
		// last. east itself is not added to the host groups.
		assertEquals(3, groups.size());
		HostGroup east = (HostGroup) groups.get(0);
		assertEquals("Sales east", east.getGroupName());
		assertEquals(new HostGroupService().findGroup("sales").getGroupId(), east.getParentId());
		assertEquals("hq", ((HostGroup) groups.get(2)).getGroupCode());
		assertNull(new HostGroupService().findGroup("east"));
		assertTrue(new GroupService(new JisConfig("inner")).findAllParGroup("nosuch").isEmpty());
	}
}
