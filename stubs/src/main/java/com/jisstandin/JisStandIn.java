/*
 * Stand-in for the JIS single-sign-on server, which can't be had here: a plain replacement that
 * lets the expansion's client code run. Each answer is computed from the request and the small
 * data below (one registered app, a few users and groups); its answer formats are its own. It also
 * plays JIS's part of calling the application's sync webservice (client mode).
 */
package com.jisstandin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.commons.codec.digest.DigestUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.eldero.common.util.security.SecurityUtil;
import com.eldero.sso.ldap.util.MD5;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class JisStandIn {

	public static final String APPMARK = "demoapp";
	public static final String ENCKEY = "demo-enckey";

	private static final ObjectMapper JSON = new ObjectMapper();

	/** loginname, password, name, groupcode */
	private static final String[][] USERS = { { "alice", "alice123", "Alice", "sales" },
			{ "bob", "bob123", "Bob", "hq" }, { "张三", "zs123", "张三", "east" } };
	/** groupcode, name, parcode */
	private static final String[][] GROUPS = { { "hq", "Head office", "" }, { "sales", "Sales", "hq" },
			{ "east", "Sales east", "sales" } };

	private final String appmark;
	private final String enckey;
	private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	public JisStandIn(String appmark, String enckey) {
		this.appmark = appmark;
		this.enckey = enckey;
	}

	/** Serves on localhost; port 0 takes a free one. */
	public HttpServer startHttp(int port) throws IOException {
		return start(HttpServer.create(new InetSocketAddress("localhost", port), 0));
	}

	/** Serves over https, asking for a client certificate that the keystore trusts. */
	public HttpsServer startHttps(int port, String keystore, String password) throws Exception {
		char[] pass = password.toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keystore);
		try {
			ks.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		final SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			public void configure(HttpsParameters params) {
				SSLParameters sslParams = ssl.getDefaultSSLParameters();
				sslParams.setNeedClientAuth(true);
				params.setSSLParameters(sslParams);
			}
		});
		return start(server);
	}

	private <S extends HttpServer> S start(S server) {
		server.createContext("/gateway/interface.do", exchange -> answer(exchange, "text/plain", gateway(form(exchange))));
		server.createContext("/services/", exchange -> answer(exchange, "text/xml", soap(exchange)));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body(exchange).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** gateway/interface.do: checks the app and its sign, then runs the named service. */
	String gateway(Map<String, String> form) throws IOException {
		if (!appmark.equals(form.get("appmark"))) {
			return fail("unknown appmark");
		}
		String sign = DigestUtils.md5Hex((appmark + enckey + form.get("time")).getBytes(StandardCharsets.UTF_8));
		if (!sign.equals(form.get("sign"))) {
			return fail("sign mismatch");
		}
		String service = String.valueOf(form.get("servicename"));
		String params = form.get("params");
		if ("userValidate".equals(service)) {
			try {
				params = SecurityUtil.AESDecode(params, enckey);
			} catch (RuntimeException e) {
				return fail("params not encoded with the enckey");
			}
		}
		@SuppressWarnings("unchecked")
		Map<String, String> p = params == null ? new HashMap<String, String>() : JSON.readValue(params, Map.class);
		Map<String, Object> ok = new LinkedHashMap<String, Object>();
		ok.put("success", true);
		if ("getTicket".equals(service) || "generateTicket".equals(service)) {
			String user = "getTicket".equals(service) ? p.get("username") : tokens.get(String.valueOf(p.get("token")));
			if (findUser(user) == null) {
				return fail("unknown user or token");
			}
			String ticket = UUID.randomUUID().toString();
			tickets.put(ticket, user);
			ok.put("ticket", ticket);
		} else if ("ticketValidate".equals(service)) {
			String user = tickets.remove(String.valueOf(p.get("ticket")));
			if (user == null) {
				return fail("invalid ticket");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			ok.putAll(userJson(findUser(user)));
			ok.put("token", token);
		} else if ("findUserByToken".equals(service)) {
			String[] user = findUser(tokens.get(String.valueOf(p.get("token"))));
			if (user == null) {
				return fail("invalid token");
			}
			ok.putAll(userJson(user));
		} else if ("userValidate".equals(service)) {
			String[] user = findUser(p.get("loginname"));
			ok.put("success", user != null && user[1].equals(p.get("password")));
		} else if ("findUserApps".equals(service)) {
			List<Map<String, String>> apps = new ArrayList<Map<String, String>>();
			if (findUser(p.get("username")) != null) {
				Map<String, String> app = new LinkedHashMap<String, String>();
				app.put("appmark", appmark);
				app.put("type", p.get("type"));
				apps.add(app);
			}
			ok.put("apps", apps);
		} else {
			return fail("unknown service " + service);
		}
		return JSON.writeValueAsString(ok);
	}

	private static String fail(String message) throws IOException {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", false);
		answer.put("message", message);
		return JSON.writeValueAsString(answer);
	}

	private static String[] findUser(String loginname) {
		for (String[] user : USERS) {
			if (user[0].equals(loginname)) {
				return user;
			}
		}
		return null;
	}

	/** A user as a push carries it. */
	private static Map<String, String> userJson(String[] user) {
		Map<String, String> json = new LinkedHashMap<String, String>();
		json.put("id", String.valueOf(Arrays.asList(USERS).indexOf(user) + 1));
		json.put("loginname", user[0]);
		json.put("name", user[2]);
		json.put("groupcode", user[3]);
		return json;
	}

	/** SOAP rpc/encoded: WSUser.sendUserInfo(loginuser, appmark) and WSGroup.findAllParGroup(groupCode). */
	private String soap(HttpExchange exchange) throws IOException {
		Map<String, String> args = new HashMap<String, String>();
		String operation;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			Element call = firstElement(body.getFirstChild());
			operation = call.getLocalName();
			for (Element arg = firstElement(call.getFirstChild()); arg != null; arg = firstElement(arg.getNextSibling())) {
				args.put(arg.getLocalName(), arg.getTextContent());
			}
		} catch (Exception e) {
			return envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soapenv:Fault>");
		}
		String path = exchange.getRequestURI().getPath();
		String result;
		if (path.endsWith("/WSUser") && "sendUserInfo".equals(operation)) {
			String[] user = findUser(args.get("loginuser"));
			result = user == null || !appmark.equals(args.get("appmark")) ? "" : JSON.writeValueAsString(userJson(user));
		} else if (path.endsWith("/WSGroup") && "findAllParGroup".equals(operation)) {
			List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
			for (String[] group = findGroup(args.get("groupCode")); group != null; group = findGroup(group[2])) {
				Map<String, String> json = new LinkedHashMap<String, String>();
				json.put("id", String.valueOf(Arrays.asList(GROUPS).indexOf(group) + 1));
				json.put("groupcode", group[0]);
				json.put("name", group[1]);
				json.put("parcode", group[2]);
				groups.add(json);
			}
			result = JSON.writeValueAsString(groups);
		} else {
			return envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>no operation " + escape(operation)
					+ " at " + escape(path) + "</faultstring></soapenv:Fault>");
		}
		return envelope("<ns1:" + operation + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
				+ " xmlns:ns1=\"urn:jis\"><" + operation + "Return xsi:type=\"xsd:string\">" + escape(result) + "</"
				+ operation + "Return></ns1:" + operation + "Response>");
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String[] findGroup(String code) {
		for (String[] group : GROUPS) {
			if (group[0].equals(code)) {
				return group;
			}
		}
		return null;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
				+ " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * JIS's own calls to the application: pushes the JSON list in file to JisSynService.receive,
	 * encrypting loginname and loginpass as encrypttype says, then calls findXml and findVersion.
	 */
	public static List<Object> push(String serviceUrl, File file, String key, String appmark, String enckey,
			String encrypttype) throws Exception {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> items = JSON.readValue(file, List.class);
		MD5 md5 = new MD5();
		boolean multiByte = encrypttype.startsWith("2");
		for (Map<String, Object> item : items) {
			for (String field : Arrays.asList("loginname", "loginpass")) {
				boolean encrypt = "1".equals(encrypttype) || "2".equals(encrypttype)
						|| (("11".equals(encrypttype) || "21".equals(encrypttype)) && "loginpass".equals(field));
				if (encrypt && item.get(field) != null) {
					String text = String.valueOf(item.get(field));
					item.put(field, multiByte ? md5.encryptMB(text, enckey) : md5.encrypt(text, enckey));
				}
			}
		}
		List<Object> answers = new ArrayList<Object>();
		answers.add(invoke(serviceUrl, "receive", XMLType.XSD_STRING, JSON.writeValueAsString(items), key, appmark, enckey));
		answers.add(invoke(serviceUrl, "findXml", XMLType.XSD_STRING, key, appmark, enckey));
		answers.add(invoke(serviceUrl, "findVersion", XMLType.XSD_BOOLEAN, key, appmark, enckey));
		return answers;
	}

	private static Object invoke(String serviceUrl, String operation, QName returnType, String... args) throws Exception {
		List<String> names = new ArrayList<String>(Arrays.asList("key", "appmark", "enckey"));
		if (args.length == 4) {
			names.add(0, "json");
		}
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(new URL(serviceUrl));
		call.setOperationName(new QName(serviceUrl, operation));
		for (String name : names) {
			call.addParameter(name, XMLType.XSD_STRING, ParameterMode.IN);
		}
		call.setReturnType(returnType);
		return call.invoke((Object[]) args);
	}

	/**
	 * serve [port [httpsPort keystore password]]: the server, 8081 by default.
	 * push serviceUrl file key appmark enckey encrypttype: the client mode.
	 */
	public static void main(String[] args) throws Exception {
		List<String> a = args.length == 0 ? Collections.singletonList("serve") : Arrays.asList(args);
		if ("push".equals(a.get(0)) && a.size() == 7) {
			for (Object answer : push(a.get(1), new File(a.get(2)), a.get(3), a.get(4), a.get(5), a.get(6))) {
				System.out.println(answer);
			}
			return;
		}
		if (!"serve".equals(a.get(0))) {
			System.err.println("usage: serve [port [httpsPort keystore password]] | push serviceUrl file key appmark enckey encrypttype");
			System.exit(2);
		}
		JisStandIn jis = new JisStandIn(APPMARK, ENCKEY);
		int port = a.size() > 1 ? Integer.parseInt(a.get(1)) : 8081;
		jis.startHttp(port);
		System.out.println("JIS stand-in: http://localhost:" + port + "/ (appmark " + APPMARK + ")");
		if (a.size() > 4) {
			jis.startHttps(Integer.parseInt(a.get(2)), a.get(3), a.get(4));
			System.out.println("JIS stand-in: https://localhost:" + a.get(2) + "/ (client certificate required)");
		}
	}
}
