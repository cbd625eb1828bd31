// Stand-in for the login server (HTTP on 127.0.0.1:18080): list.aspx and vod.aspx (the account's
// live and VOD lists from stubs/data/live.xml and vod.xml), update.aspx, the update APK and the VOD files.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LoginServer {
	/** AcLogin.decode_key: each request field is Base64(RC4(field, key)). */
	static final byte[] KEY = "RC4_KEY_PLACEHOLDER".getBytes();
	/** The versionCode update.aspx offers. */
	public static volatile int updateVersionCode = Integer.getInteger("stubs.updateVersion", 2);
	static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", x -> {
			try {
				answer(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
			x.close();
		});
		server.start();
	}

	static String decode(String v) throws Exception {
		Cipher rc4 = Cipher.getInstance("ARCFOUR");
		rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "ARCFOUR"));
		// the app doesn't URL-encode the Base64, so a '+' is a '+'
		byte[] b = Base64.getDecoder().decode(URLDecoder.decode(v.replace("+", "%2B"), "UTF-8"));
		return new String(rc4.doFinal(b), "UTF-8");
	}

	static void answer(HttpExchange x) throws Exception {
		String p = x.getRequestURI().getPath(), q = x.getRequestURI().getRawQuery(), type = "text/xml; charset=utf-8";
		byte[] body;
		int code = 200;
		if (p.equals("/list.aspx") || p.equals("/vod.aspx")) {
			Map<String, String> m = new HashMap<String, String>();
			for (String kv : (q == null ? "" : q).split("&"))
				if (kv.indexOf('=') > 0) m.put(kv.substring(0, kv.indexOf('=')), decode(kv.substring(kv.indexOf('=') + 1)));
			boolean ok = Files.readAllLines(Sample.file("accounts.txt").toPath()).contains(m.get("s") + ":" + m.get("v") + ":" + m.get("e"));
			System.out.println("LoginServer " + p + " user=" + m.get("s") + " domain=" + m.get("e") + " imsi=" + m.get("i") + (ok ? " ok" : " wrong account"));
			body = ok ? Files.readAllBytes(Sample.file(p.equals("/list.aspx") ? "live.xml" : "vod.xml").toPath())
					: "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Root><Result value=\"-1\"/></Root>\n".getBytes("UTF-8");
		} else if (p.equals("/update.aspx")) {
			body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version value=\"" + updateVersionCode + "\"/><item target=\"http://"
					+ x.getRequestHeaders().getFirst("Host") + "/update.apk\" log=\"版本 " + updateVersionCode + "\\n修正若干问题\"/></update>\n").getBytes("UTF-8");
		} else {
			File f = Sample.file(new File(p).getName());
			if (!(p.equals("/update.apk") || p.startsWith("/vod/")) || !f.isFile()) {
				x.sendResponseHeaders(404, -1);
				return;
			}
			type = p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			body = Files.readAllBytes(f.toPath());
			String r = x.getRequestHeaders().getFirst("Range");
			if (r != null && r.startsWith("bytes=")) { // HttpVodSource seeks with "bytes=N-"
				int from = Math.min(body.length, Integer.parseInt(r.substring(6, r.indexOf('-'))));
				x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				body = Arrays.copyOfRange(body, from, body.length);
				code = 206;
			}
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
	}
}
