/*
 * Checks the address and number rules, RC4 with Base64 against known values, ParseUpdate's three
 * fields, and GetLeafList on a group, a camera and the whole tree.
 */
package com.obdetia;

import static org.junit.Assert.*;

import encode.Base64;
import encode.RC4;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	@Test
	public void addressRules() {
		for (String ip : new String[] {"127.0.0.1", "0.0.0.0", "255.255.255.255"}) assertTrue(ip, Utility.isValidIP(ip));
		// The rejected cases are a part over 255, three parts, a trailing dot, five parts, a
		// letter, an empty string and an empty part.
		for (String ip : new String[] {"999.1.1.1", "1.2.3", "1.2.3.4.", "1.2.3.4.5", "1.a.3.4", "", "1..3.4"})
			assertFalse(ip, Utility.isValidIP(ip));
		assertTrue(Utility.isValidNumber("18080"));
		assertFalse(Utility.isValidNumber(""));
		assertFalse(Utility.isValidNumber("80a"));
	}

	@Test
	public void rc4AndBase64() throws Exception {
		RC4 rc4 = new RC4();
		rc4.setKey("Key".getBytes());
		byte[] enc = rc4.encrypt("Plaintext".getBytes());
		assertEquals("u/MW6NlArwrT", Base64.encode(enc)); // RC4("Key", "Plaintext") = BBF316E8D940AF0AD3
		// The same object decrypts because each encrypt call restarts the keystream from the key.
		assertEquals("Plaintext", new String(rc4.encrypt(enc)));
		for (int n = 0; n < 5; n++) {
			// Lengths 0 to 4 cover every padding case (none, two '=' or one '='), and the bytes
			// 0xFB 0xFF give '+' and '/', checked against the JDK encoder.
			byte[] b = Arrays.copyOf(new byte[] {(byte) 0xFB, (byte) 0xFF, 0x3E, 0, 1}, n);
			assertEquals(java.util.Base64.getEncoder().encodeToString(b), Base64.encode(b));
		}
	}

	@Test
	public void parseUpdateReadsVersionTargetAndLog() {
		ParseUpdate p = new ParseUpdate("<update><version value=\"5\"/><item target=\"http://h/u.apk\" log=\"a\\nb\"/></update>");
		assertEquals(5, p.getVersionCode());
		assertEquals("http://h/u.apk", p.getUrl());
		// The backslash-n in the log attribute comes back as a real newline.
		assertEquals("a\nb", p.getLog());
	}

	@Test
	public void leafListOfGroupCameraAndAll() throws Exception {
		LoginJobTest.ensureLists();
		UnitItem hq = null, camera = null;
		for (UnitItem u : AcLiveList.Uitem) {
			if (u.isDir && u.Gitem.name.equals("总部")) hq = u;
			if (!u.isDir && u.Titem.caption.equals("大门")) camera = u;
		}
		assertEquals(8, Utility.GetLeafList(AcLiveList.Uitem, hq).size()); // 6 own + 2 in its subgroup
		assertEquals(Arrays.asList(camera.Titem), Utility.GetLeafList(AcLiveList.Uitem, camera));
		java.util.List<MyTreeItem> all = Utility.GetLeafList(AcLiveList.Uitem, null);
		assertEquals(12, all.size());
		// LeafList is the very list that the last call returned.
		assertSame(all, Utility.LeafList);
	}
}
