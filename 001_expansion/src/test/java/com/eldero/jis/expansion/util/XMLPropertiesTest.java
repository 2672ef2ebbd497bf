/*
 * Checks XMLProperties on a small file written before each test. Elements are read by dotted or
 * slash-separated path, child element names are listed, and attributes are read and set. Every set
 * is written to the file, which a second instance then rereads.
 */
package com.eldero.jis.expansion.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String path;

	@Before
	public void writeFile() throws Exception {
		path = new File(tmp.getRoot(), "conf.xml").getPath();
		// The padded version text shows that getProperty returns element text trimmed.
		new TxtHandle().saveTxt(path, "<root version=\"310\"><version> 310 </version>"
				+ "<inner><app appmark=\"m\" enckey=\"k\"/><user/></inner></root>");
	}

	@Test
	public void propertiesAreReadByDottedNameAndWrittenBack() {
		XMLProperties xml = new XMLProperties(path);
		assertEquals("310", xml.getProperty("version"));
		// A missing element reads as an empty string, while getChildrenProperties of a missing
		// element gives null.
		assertEquals("", xml.getProperty("inner.missing"));
		assertArrayEquals(new String[] { "app", "user" }, xml.getChildrenProperties("inner"));
		assertNull(xml.getChildrenProperties("outer"));

		xml.setProperty("version", " 309 ");
		// The CDATA section keeps the less-than sign literal, and the raw file check below
		// confirms how it is stored.
		xml.setCDATAProperty("inner.user", "a<b");
		XMLProperties reread = new XMLProperties(path);
		assertEquals("309", reread.getProperty("version"));
		assertEquals("a<b", reread.getProperty("/root/inner/user"));
		assertTrue(new TxtHandle().readTxt(path).contains("<![CDATA[a<b]]>"));
	}

	@Test
	public void attributesAreReadCaseInsensitivelyAndOnlyExistingOnesAreSet() {
		XMLProperties xml = new XMLProperties(path);
		// Attribute names match regardless of case, and an absent attribute reads as an empty
		// string.
		assertEquals("m", xml.getAttributes("/root/inner/app", "APPMARK"));
		assertEquals("", xml.getAttributes("/root/inner/app", "jisurl"));
		assertEquals(Arrays.asList("appmark", "enckey"), xml.getAttributeNames("/root/inner/app"));

		xml.setAttributes(path, "/root/inner/app", "enckey", "k2");
		// setAttributes does not add an absent attribute: the reread names show that jisurl was
		// not created.
		xml.setAttributes(path, "/root/inner/app", "jisurl", "http://x/");
		XMLProperties reread = new XMLProperties(path);
		assertEquals("k2", reread.getAttributes("/root/inner/app", "enckey"));
		assertEquals(Arrays.asList("appmark", "enckey"), reread.getAttributeNames("/root/inner/app"));
	}
}
