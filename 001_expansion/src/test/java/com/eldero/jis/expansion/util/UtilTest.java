/*
 * Checks three util helpers on small inputs. TxtHandle writes and rereads a temporary file.
 * JsonJisUtil turns results into JSON and reads lenient JSON text into objects, lists and single
 * values. JisConvert falls back to 0 or an empty string. The TemporaryFolder rule gives each test
 * its own fresh folder.
 */
package com.eldero.jis.expansion.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldero.jis.expansion.entity.JisMsgEntity;

public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void txtHandleSavesUtf8AndReadsLinesEndedByCarriageReturn() {
		String path = new File(tmp.getRoot(), "a.txt").getPath();
		TxtHandle txt = new TxtHandle();
		assertTrue(txt.saveTxt(path, "第一行\r\nline2"));
		// readTxt ends every line it reads with a carriage return, so the CRLF written comes back
		// as one CR between the lines plus one after the last. A missing file reads as an empty
		// string.
		assertEquals("第一行\rline2\r", txt.readTxt(path));
		assertEquals("", txt.readTxt(new File(tmp.getRoot(), "missing.txt").getPath()));
	}

	@Test
	public void jsonResultsAndPushesRoundTrip() {
		JisMsgEntity msg = new JisMsgEntity();
		msg.setId(1);
		msg.setSuccess(true);
		assertEquals("[{\"id\":1,\"message\":\"\",\"success\":true}]",
				JsonJisUtil.objectToString(Collections.singletonList(msg)));

		// The input has unquoted keys, single quotes and an unknown key, extra, which is ignored
		// rather than failing the parse.
		JisMsgEntity back = JsonJisUtil.StringToObject("{id:7,message:'no',success:true,extra:1}", JisMsgEntity.class);
		assertEquals(7, back.getId());
		assertEquals("no", back.getMessage());

		List<Map<String, String>> list = JsonJisUtil.StringToList("[{id:'3',state:'T'},{'id':'4'}]", Map.class);
		assertEquals(2, list.size());
		assertEquals("T", list.get(0).get("state"));
		// Empty or malformed text gives null instead of throwing.
		assertNull(JsonJisUtil.StringToList("", Map.class));
		assertNull(JsonJisUtil.StringToList("not json", Map.class));

		// getValue searches nested objects for the key.
		assertEquals("x", JsonJisUtil.getValue("{a:{b:'x'}}", "b"));
		assertEquals("", JsonJisUtil.getValue("{a:1}", "b"));
	}

	@Test
	public void jisConvertFallsBackToZeroAndEmpty() {
		JisConvert convert = new JisConvert();
		assertEquals(12, convert.getStringValueInt(" 12 "));
		assertEquals(0, convert.getStringValueInt(null));
		// The literal text null counts as missing, just like a null reference.
		assertEquals(0, convert.getStringValueInt("null"));
		assertEquals(0, convert.getStringValueInt("  "));
		assertEquals(0, convert.getStringValueInt("abc"));
		assertEquals("", convert.getValue(null));
		assertEquals("a", convert.getValue(" a "));
	}
}
