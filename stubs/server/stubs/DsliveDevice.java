// Stand-in for a Dslive device on 127.0.0.1:18101, speaking the protocol of DsliveSourceDemux:
// login, channel request, the sample's frames at 25 fps, a heartbeat a second, stop/resume, PTZ.
package stubs;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DsliveDevice {
	public static final List<String> ptzLog = Collections.synchronizedList(new ArrayList<String>());
	/** The device (ACQ) ids online here; the version byte above 5 makes the client send PTZ as command 15. */
	static final int[] ONLINE = {1001, 1002};
	static final int VERSION = 6;
	static ServerSocket server;
	static final List<Socket> clients = new ArrayList<Socket>();

	final Socket s;
	DataOutputStream out;
	volatile boolean sending = true;
	int ch;
	Thread streamer;

	DsliveDevice(Socket s) {
		this.s = s;
	}

	public static synchronized void start() throws IOException {
		if (server != null) return;
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress("127.0.0.1", 18101));
		server = ss;
		Sample.daemon(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					synchronized (clients) {
						clients.add(s);
					}
					Sample.daemon(() -> new DsliveDevice(s).session());
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
	}

	/** The device goes away: the port closes and every connection drops. */
	public static synchronized void stop() throws IOException {
		if (server == null) return;
		server.close();
		server = null;
		synchronized (clients) {
			for (Socket s : clients) s.close();
			clients.clear();
		}
	}

	static ByteBuffer packet(int len) {
		return ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
	}

	static String text(byte[] p, int off, int len) {
		return new String(p, off, len).replace("\0", "");
	}

	void send(ByteBuffer b) throws IOException {
		synchronized (out) { // a big-endian length, then the packet
			out.writeInt(b.capacity());
			out.write(b.array());
			out.flush();
		}
	}

	void session() {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				byte[] p = new byte[in.readInt()];
				in.readFully(p);
				ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
				if (p[0] == 1) { // login: user 30, password 20, client flag, phone id 8, 4 bytes
					boolean ok = text(p, 1, 30).equals("guest") && text(p, 31, 20).equals("guest");
					ByteBuffer r = packet(6 + (ok ? 5 * ONLINE.length : 0)).put((byte) 2).put((byte) (ok ? 0 : 1)).putInt(ok ? ONLINE.length : 0);
					for (int i = 0; ok && i < ONLINE.length; i++) r.putInt(ONLINE[i]).put((byte) VERSION);
					System.out.println("DsliveDevice login " + text(p, 1, 30) + " phone " + text(p, 52, 8) + (ok ? " ok" : " refused"));
					send(r);
				} else if (p[0] == 3 && streamer == null) { // channel request: device id, channel
					int id = b.getInt(1);
					ch = p[5];
					for (int i : ONLINE)
						if (i == id) {
							System.out.println("DsliveDevice streams device " + id + " channel " + ch);
							streamer = new Thread(() -> stream());
							streamer.setDaemon(true);
							streamer.start();
						}
				} else if (p[0] == 5 || p[0] == 7) { // send data / stop sending
					sending = p[0] == 5;
					send(packet(1).put((byte) (p[0] + 1)));
				} else if (p[0] == 11 || p[0] == 15) { // PTZ: command, data
					Devices.ptz(ptzLog, "Dslive", b.getInt(1), ch); // the packet names no channel: the one playing
					send(packet(1).put((byte) 12));
				}
			}
		} catch (IOException e) {
			// the client or the device went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Channel responses: [4, channel, 0] then a heartbeat (97, time) or a video frame (100 key, 102 other). */
	void stream() {
		try {
			List<byte[]> f = Sample.frames();
			long t0 = System.currentTimeMillis();
			for (int n = 0; !s.isClosed(); n++) {
				if (n % 25 == 0) send(packet(8).put((byte) 4).put((byte) ch).put((byte) 0).put((byte) 97).putInt(n * 40));
				byte[] au = f.get(n % f.size());
				if (sending)
					send(packet(20 + au.length).put((byte) 4).put((byte) ch).put((byte) 0).put((byte) (Sample.isKey(au) ? 100 : 102))
							.putInt(n).putInt(n).put((byte) 1).put((byte) 0).putInt(n * 40).putShort((short) au.length).put(au));
				Sample.waitFrame(t0, n + 1);
			}
		} catch (Exception e) {
			// the connection is gone
		}
	}
}
