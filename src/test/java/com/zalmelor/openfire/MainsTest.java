/*
 * Runs the main methods of StringUtils, MyContactInfo and WangpanManager with standard output
 * captured as UTF-8, then checks the two lines they print between them.
 */
package com.zalmelor.openfire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.zalmelor.openfire.mycontact.model.MyContactInfo;
import com.zalmelor.openfire.wangpan.StringUtils;
import com.zalmelor.openfire.wangpan.WangpanManager;

class MainsTest {

	@Test
	void smallCommandsRun() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			StringUtils.main(new String[0]);
			MyContactInfo.main(new String[0]);
			WangpanManager.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// split drops trailing empty strings, so a final newline still counts as two lines.
		String[] lines = printed.toString("UTF-8").split("\n");
		assertTrue(lines[0].startsWith("\\u0020\\u0069\\u0066\\u0020\\u0028"), lines[0]);
		// Each Chinese character is three UTF-8 bytes, for example 中 as %E4%B8%AD, and the third
		// part decodes back to the input.
		assertEquals("/my/中文/sh设置/mks.dd → %2Fmy%2F%E4%B8%AD%E6%96%87%2Fsh%E8%AE%BE%E7%BD%AE%2Fmks.dd → /my/中文/sh设置/mks.dd", lines[1]);
		assertEquals(2, lines.length);
	}
}
