// Stand-in for a Zsxw DVR on 127.0.0.1: command port 18103, video port 18104. Command requests are
// a 4-byte header, command byte first: 'A' login (then the password, a little-endian int), 'B'
// device info, 'C' heartbeat, 'D' PTZ (code, channel). Answers: 'E' login (8 bytes; [2] 0xFF and
// [3] 9 "invalid user" for a wrong password), 'F' device info (84 bytes: command port at [24..25],
// video port at [26..27], little-endian, channel count at [37]), 'G' heartbeat. The video port takes
// 'V', channel, 0, 0 and the password, then sends the sample as plain H.264 Annex-B at 25 fps.
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZsxwDevice {
	public static final List<String> ptzLog = Collections.synchronizedList(new ArrayList<String>());
	static final int PASSWORD = 888888, COMMAND_PORT = 18103, VIDEO_PORT = 18104, CHANNELS = 4;
	/** Set by a test: the login answer goes out as 6 bytes, then 2 more 1.5 s later (two reads). */
	public static volatile boolean splitLogin;
	private static boolean started;

	public static synchronized void start() {
		if (!started) {
			Devices.listen(COMMAND_PORT, ZsxwDevice::command);
			Devices.listen(VIDEO_PORT, ZsxwDevice::video);
		}
		started = true;
	}

	static int password(DataInputStream in) throws IOException {
		return Integer.reverseBytes(in.readInt());
	}

	static ByteBuffer reply(int length, int cmd, int sub) {
		return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).put(0, (byte) cmd).put(1, (byte) sub);
	}

	static void command(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		boolean login = false;
		byte[] h = new byte[4];
		for (;;) {
			in.readFully(h);
			ByteBuffer r;
			if (h[0] == 'A') {
				login = password(in) == PASSWORD;
				r = reply(8, 0x45, 1);
				if (!login)
					r.put(2, (byte) 0xFF).put(3, (byte) 9);
			} else if (h[0] == 'B' && login) {
				r = reply(84, 0x46, 3).putShort(24, (short) COMMAND_PORT).putShort(26, (short) VIDEO_PORT)
						.put(37, (byte) CHANNELS);
			} else if (h[0] == 'C') {
				r = reply(4, 0x47, 0);
			} else {
				if (h[0] == 'D' && login)
					Devices.ptz(ptzLog, "Zsxw", h[1], h[2]);
				continue;
			}
			if (h[0] == 'A' && splitLogin) {
				out.write(r.array(), 0, 6);
				out.flush();
				Thread.sleep(1500);
				out.write(r.array(), 6, 2);
			} else
				out.write(r.array());
			out.flush();
		}
	}

	static void video(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] h = new byte[4];
		in.readFully(h);
		if (h[0] == 'V' && password(in) == PASSWORD && h[1] >= 0 && h[1] < CHANNELS) {
			System.out.println("Zsxw: channel " + h[1] + " streaming");
			Devices.stream(new DataOutputStream(s.getOutputStream()), false, true, null);
		}
	}
}
