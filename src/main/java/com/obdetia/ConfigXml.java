/*
 * getXml reads the whole file as UTF-8 text; parseXml then copies the attributes of every Item
 * element into the fields. With several Item tags the last one wins, and an absent attribute sets
 * its field to null.
 */
package com.obdetia;

import android.util.Xml;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/* 读取AcLogin保存的登录配置 */
public class ConfigXml {
	public String server = "";
	public String username = "";
	public String password = "";
	public String domain = "";
	public boolean rememberPassword;

	public String getXml(String path) throws IOException {
		File file = new File(path);
		// The array is sized from the file's length, and readFully throws EOFException if fewer
		// bytes arrive.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return new String(data, "UTF-8");
	}

	public void parseXml(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG && parser.getName().equals("Item")) {
				server = parser.getAttributeValue(null, "server");
				username = parser.getAttributeValue(null, "username");
				password = parser.getAttributeValue(null, "password");
				domain = parser.getAttributeValue(null, "domain");
				// Only the exact text "true" turns this on; a missing attribute leaves it false.
				rememberPassword = "true".equals(parser.getAttributeValue(null, "remember"));
			}
		}
	}
}
