/*
 * Pushes groups and users through JisSynService.receive and checks both the per-item results and
 * what the host services then hold. Groups are matched by groupcode and users by login name. A
 * repeated code therefore updates instead of adding, and deleting something already gone fails.
 * Credentials, the node key and decryption are checked for each item separately.
 */
package com.eldero.jis.expansion.webservice;

import static com.eldero.jis.expansion.webservice.WebappFixture.APPMARK;
import static com.eldero.jis.expansion.webservice.WebappFixture.ENCKEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.eldero.common.util.PasswordHelper;
import com.eldero.jis.expansion.util.JsonJisUtil;
import com.eldero.jis.expansion.util.XMLProperties;
import com.eldero.sso.ldap.util.MD5;
import com.hostapp.entity.HostGroup;
import com.hostapp.entity.HostUser;
import com.hostapp.service.HostGroupService;
import com.hostapp.service.HostUserService;

public class JisSynServiceTest {

	/**
	 * Set once for the whole class, so every test shares one copy of jis.xml, and a test that
	 * edits it must restore it.
	 */
	private static File config;
	private final MD5 md5 = new MD5();

	@BeforeClass
	public static void deploy() throws Exception {
		config = WebappFixture.start();
	}

	/**
	 * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException.
	 * LinkedHashMap keeps the given key order in the JSON.
	 */
	private static Map<String, String> item(String... pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/**
	 * Serializes all items into one JSON array and parses the answer back into maps, one per item,
	 * in the order the tests index them.
	 */
	private static List<Map<String, Object>> push(String key, String appmark, String enckey, Map<?, ?>... items) {
		List<Map<?, ?>> list = new ArrayList<Map<?, ?>>();
		for (Map<?, ?> item : items) {
			list.add(item);
		}
		String answer = new JisSynService().receive(JsonJisUtil.objectToString(list), key, appmark, enckey);
		return JsonJisUtil.StringToList(answer, Map.class);
	}

	private static void assertResult(Map<String, Object> result, int id, boolean success, String message) {
		// The boxed int must equal the parsed id, so ids pushed as strings have to come back as
		// Integer values.
		assertEquals(id, result.get("id"));
		assertEquals(result.toString(), success, result.get("success"));
		// A contains check, so an empty expected message accepts any message.
		assertTrue(result.toString(), String.valueOf(result.get("message")).contains(message));
	}

	/**
	 * Login name and password are encrypted with the shared enckey, as a pushing server would send
	 * them; the service must decrypt them before storing.
	 */
	private Map<String, String> user(String id, String state, String loginname, String pass, String groupcode) {
		return item("id", id, "state", state, "loginname", md5.encrypt(loginname, ENCKEY), "loginpass",
				md5.encrypt(pass, ENCKEY), "name", "User " + loginname, "groupcode", groupcode);
	}

	@Test
	public void groupsAreAddedUnderTheirParentModifiedAndRemoved() {
		// Items are handled in order, so child finds top, which was created earlier in the same
		// push. orphan names a parent that does not exist and is not stored.
		List<Map<String, Object>> results = push("inner", APPMARK, ENCKEY,
				item("id", "1", "state", "TG", "groupcode", "top", "name", "Head office", "parcode", ""),
				item("id", "2", "state", "TG", "groupcode", "child", "name", "Branch", "parcode", "top"),
				item("id", "3", "state", "TG", "groupcode", "orphan", "name", "Lost", "parcode", "nowhere"));
		assertResult(results.get(0), 1, true, "");
		assertResult(results.get(1), 2, true, "");
		assertResult(results.get(2), 3, false, "父机构不存在");
		HostGroupService groups = new HostGroupService();
		HostGroup child = groups.findGroup("child");
		assertEquals(groups.findGroup("top").getGroupId(), child.getParentId());
		assertNull(groups.findGroup("orphan"));

		// A second TG for an existing groupcode renames that group while its id stays the same.
		assertResult(push("inner", APPMARK, ENCKEY,
				item("id", "4", "state", "TG", "groupcode", "child", "name", "Renamed", "parcode", "top")).get(0), 4, true, "");
		assertEquals("Renamed", groups.findGroup("child").getGroupName());
		assertEquals(child.getGroupId(), groups.findGroup("child").getGroupId());

		// The first DG removes the group, so the second finds nothing and fails.
		results = push("inner", APPMARK, ENCKEY, item("id", "5", "state", "DG", "groupcode", "child"),
				item("id", "6", "state", "DG", "groupcode", "child"));
		assertResult(results.get(0), 5, true, "");
		assertResult(results.get(1), 6, false, "not found");
		assertNull(groups.findGroup("child"));
	}

	@Test
	public void usersAreDecryptedEncodedAndWalkedThroughTheirStates() {
		// The sales group must exist before users can reference it by groupcode.
		push("inner", APPMARK, ENCKEY, item("id", "1", "state", "TG", "groupcode", "sales", "name", "Sales"));
		HostUserService users = new HostUserService();
		List<Map<String, Object>> results = push("inner", APPMARK, ENCKEY, user("10", "T", "alice", "pw1", "sales"),
				user("11", "T", "bob", "pw2", "nosuchgroup"));
		assertResult(results.get(0), 10, true, "");
		assertResult(results.get(1), 11, false, "机构不存在");
		HostUser alice = users.findUser("alice");
		// The stored password is PasswordHelper.encodePwd of the decrypted text, not the pushed
		// ciphertext, and the group id is looked up from groupcode.
		assertEquals(PasswordHelper.encodePwd("pw1"), alice.getPassword());
		assertEquals(new HostGroupService().findGroup("sales").getGroupId(), alice.getGroupId());
		assertNull(users.findUser("bob"));

		// T for an existing login name updates that user in place: the id stays, the password
		// changes.
		assertResult(push("inner", APPMARK, ENCKEY, user("12", "T", "alice", "pw3", "sales")).get(0), 12, true, "");
		assertEquals(alice.getUserId(), users.findUser("alice").getUserId());
		assertEquals(PasswordHelper.encodePwd("pw3"), users.findUser("alice").getPassword());

		// DN disables the user and N enables it again. D deletes it, and a second D then fails.
		assertResult(push("inner", APPMARK, ENCKEY, user("13", "DN", "alice", "pw3", "sales")).get(0), 13, true, "");
		assertFalse(users.findUser("alice").isEnabled());
		assertResult(push("inner", APPMARK, ENCKEY, user("14", "N", "alice", "pw3", "sales")).get(0), 14, true, "");
		assertTrue(users.findUser("alice").isEnabled());
		results = push("inner", APPMARK, ENCKEY, user("15", "D", "alice", "pw3", "sales"), user("16", "D", "alice", "pw3", "sales"));
		assertResult(results.get(0), 15, true, "");
		assertResult(results.get(1), 16, false, "not found");
		assertNull(users.findUser("alice"));
	}

	@Test
	public void outerPushDecryptsMultiByteNamesAndSkipsGroups() {
		// Names are encrypted with encryptMB for the outer node, so multi-byte text comes through.
		// A group item on outer succeeds without creating a group, and an outer user gets an empty
		// group id whatever groupcode it carries.
		List<Map<String, Object>> results = push("outer", APPMARK, ENCKEY,
				item("id", "20", "state", "T", "loginname", md5.encryptMB("张三", ENCKEY), "loginpass",
						md5.encryptMB("密码", ENCKEY), "name", "张三", "groupcode", "public"),
				item("id", "21", "state", "TG", "groupcode", "outergroup", "name", "Outer"),
				item("id", "22", "state", "X"));
		assertResult(results.get(0), 20, true, "");
		assertResult(results.get(1), 21, true, "");
		assertResult(results.get(2), 22, true, "");
		HostUser user = new HostUserService().findUser("张三");
		assertEquals(PasswordHelper.encodePwd("密码"), user.getPassword());
		assertEquals("", user.getGroupId());
		assertNull(new HostGroupService().findGroup("outergroup"));
	}

	@Test
	public void pushesWithBadCredentialsAreRefusedItemByItem() {
		Map<String, String> group = item("id", "30", "state", "TG", "groupcode", "never", "name", "Never");
		// Each credential failure comes back before anything is stored, with its own message. A
		// key other than inner or outer gets the appmark message.
		assertResult(push("inner", "", ENCKEY, group).get(0), 30, false, "参数为空");
		assertResult(push("other", APPMARK, ENCKEY, group).get(0), 30, false, "appmark标识错误");
		assertResult(push("inner", "wrong", ENCKEY, group).get(0), 30, false, "appmark标识错误");
		assertResult(push("inner", APPMARK, "wrong", group).get(0), 30, false, "enckey错误");
		assertNull(new HostGroupService().findGroup("never"));

		// A login name that does not decrypt fails only its own item; the next item is still
		// processed.
		List<Map<String, Object>> results = push("inner", APPMARK, ENCKEY,
				item("id", "31", "state", "T", "loginname", "not encrypted", "loginpass", "x"), item("id", "32", "state", "X"));
		assertResult(results.get(0), 31, false, "解密失败");
		assertResult(results.get(1), 32, true, "");
	}

	@Test
	public void findXmlAndFindVersionCheckTheCaller() {
		JisSynService service = new JisSynService();
		String xml = service.findXml("inner", APPMARK, ENCKEY);
		assertTrue(xml.contains("<version>310</version>"));
		assertTrue(xml.contains("encrypttype=\"1\""));
		assertFalse(xml.contains("<outer>"));
		// Failures come back as plain message strings in place of XML.
		assertEquals("参数为空", service.findXml("inner", APPMARK, ""));
		assertEquals("标识错误", service.findXml("inner", "wrong", ENCKEY));
		assertEquals("秘钥错误", service.findXml("outer", APPMARK, "wrong"));

		assertTrue(service.findVersion("inner", APPMARK, ENCKEY));
		assertFalse(service.findVersion("inner", APPMARK, "wrong"));
		// Setting the version element to 309 makes findVersion false. The finally block restores
		// 310 because the whole class reads this file.
		XMLProperties xmlProperties = new XMLProperties(config.getPath());
		xmlProperties.setProperty("version", "309");
		try {
			assertFalse(service.findVersion("inner", APPMARK, ENCKEY));
		} finally {
			xmlProperties.setProperty("version", "310");
		}
	}
}
