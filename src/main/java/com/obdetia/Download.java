/*
 * Fetches a URL by HTTP GET and returns the whole body as bytes, read in 4 KB chunks; connecting
 * waits at most 10 s, each read 20 s, and failures reach the caller as IOException.
 */
package com.obdetia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* HTTP GET,失败时抛出异常 */
public class Download {

	public byte[] BeginToDown(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int len; (len = in.read(buf)) != -1;) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
