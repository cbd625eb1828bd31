// Stand-in for an Rmcar camera server on 127.0.0.1:18102. It reads RmcarSource's packets (a
// header of three little-endian ints: length, type, subtype; then length - 12 bytes of fields,
// each a 4-byte length and its value): the proxy request (0x5015: device id and name), the login
// (0x0001: user and password, admin/admin) and the single-camera request (0x0005: channel); then
// it sends the sample as plain H.264 Annex-B at 25 fps and logs the PTZ packets (0x20xx) that follow.
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RmcarDevice {
	public static final List<String> ptzLog = Collections.synchronizedList(new ArrayList<String>());
	static final int CHANNELS = 4;
	/** PTZ packet types 0x2010.. (lens) and 0x2020.. (moves). */
	static final String[] LENS = {"focus+", "focus-", "iris+", "iris-", "zoom+", "zoom-"};
	static final String[] MOVES = {"up", "down", "left", "right", "leftup", "rightup", "leftdown",
			"rightdown", "auto", "0x2029", "0x202a", "stop"};
	private static boolean started;

	public static synchronized void start() {
		if (!started)
			Devices.listen(18102, RmcarDevice::serve);
		started = true;
	}

	static String text(byte[] b, int at) {
		return new String(b, at, 20).trim();
	}

	static void serve(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		final DataOutputStream out = new DataOutputStream(s.getOutputStream());
		String name = null;
		boolean login = false, streaming = false;
		byte[] head = new byte[12];
		for (;;) {
			in.readFully(head);
			ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			byte[] body = new byte[h.getInt(0) - 12];
			in.readFully(body);
			int type = h.getInt(4), channel = body.length >= 8
					? ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(4) : -1;
			if (type == 0x5015) {
				name = text(body, 36);
				System.out.println("Rmcar: proxy to " + text(body, 4) + " (" + name + ")");
			} else if (type == 0x0001) {
				login = text(body, 4).equals("admin") && text(body, 28).equals("admin");
				if (!login)
					return;
			} else if (type == 0x0005 && login && name != null && !streaming) {
				if (channel < 0 || channel >= CHANNELS)
					return;
				System.out.println("Rmcar: " + name + " channel " + channel + " streaming");
				streaming = true;
				Sample.daemon(() -> {
					try {
						Devices.stream(out, false, true, null);
					} catch (Exception e) {
						// the player went away
					}
				});
			} else if (type >= 0x2010 && type <= 0x2015 || type >= 0x2020 && type <= 0x202b) {
				String e = (type < 0x2020 ? LENS[type - 0x2010] : MOVES[type - 0x2020]) + " ch" + channel;
				System.out.println("Rmcar PTZ: " + e);
				ptzLog.add(e);
			}
		}
	}
}
