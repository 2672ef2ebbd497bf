/*
 * Checks that JisSynService accepts only the inner and outer nodes as keys. A node named other,
 * with the same appmark and enckey, is refused by receive, findXml and findVersion, while inner
 * works.
 */
package com.eldero.jis.expansion.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldero.jis.expansion.util.TxtHandle;

/**
 * This part's own copy of JisSync: only the inner and outer nodes are keys.
 */
public class JisSyncTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void onlyInnerAndOuterAreKeys() {
		File config = new File(tmp.getRoot(), "WEB-INF/config/jis.xml");
		config.getParentFile().mkdirs();
		new TxtHandle().saveTxt(config.getPath(), "<root version=\"310\"><version>310</version>"
				+ "<inner><app appmark=\"a\" enckey=\"k\"/></inner><other><app appmark=\"a\" enckey=\"k\"/></other></root>");
		Constants.setSysPath(tmp.getRoot().getPath() + "\\");

		JisSynService service = new JisSynService();
		// A refused key still gives one failed result per pushed item, carrying that item's id.
		assertEquals("[{\"id\":1,\"message\":\"receive：key参数错误\",\"success\":false}]",
				service.receive("[{id:'1',state:'X'}]", "other", "a", "k"));
		assertEquals("参数错误", service.findXml("other", "a", "k"));
		String xml = service.findXml("inner", "a", "k");
		// findXml returns only the requested node, not the whole file.
		assertTrue(xml.contains("<inner>") && !xml.contains("<other>"));
		assertFalse(service.findVersion("other", "a", "k"));
		// An item with state X is reported as successful.
		assertEquals("[{\"id\":1,\"message\":\"\",\"success\":true}]", service.receive("[{id:'1',state:'X'}]", "inner", "a", "k"));
	}
}
