// Stand-in helper shared by the device stand-ins (RmcarDevice, ZsxwDevice, DvrDevice, RtspCamera): a port on
// 127.0.0.1 served by daemon threads, the PTZ log, and a camera's picture: the sample's access
// units sent at 25 fps.
package stubs;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class Devices {
	interface Handler {
		void serve(Socket s) throws Exception;
	}

	/** The app's PTZ codes (AcLive.MD_STOP, ACTION_ZOOMReduce ... ACTION_Circle_Reduce). */
	static final String[] PTZ = {"stop", "1", "2", "3", "4", "zoom-", "zoom+", "focus+", "focus-",
			"up", "down", "left", "right", "osd+", "osd-"};

	static void listen(int port, final Handler h) {
		final ServerSocket server;
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Sample.daemon(() -> {
			try {
				for (;;) {
					final Socket s = server.accept();
					Sample.daemon(() -> {
						try (Socket c = s) {
							h.serve(c);
						} catch (Exception e) {
							// the peer went away
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
	}

	static void ptz(List<String> log, String device, int cmd, int channel) {
		String e = (cmd >= 0 && cmd < PTZ.length ? PTZ[cmd] : "cmd" + cmd) + " ch" + channel;
		System.out.println(device + " PTZ: " + e);
		log.add(e);
	}

	/** Sends the sample until the peer goes (once when !loop); framed: each access unit behind
	 *  its length and key flag (1/0), two big-endian ints. Waits while paused. */
	static void stream(DataOutputStream out, boolean framed, boolean loop, AtomicBoolean paused)
			throws Exception {
		long t0 = System.currentTimeMillis();
		int n = 0;
		do {
			for (byte[] f : Sample.frames()) {
				while (paused != null && paused.get()) {
					Thread.sleep(40);
					t0 += 40;
				}
				if (framed) {
					out.writeInt(f.length);
					out.writeInt(Sample.isKey(f) ? 1 : 0);
				}
				out.write(f);
				out.flush();
				Sample.waitFrame(t0, ++n);
			}
		} while (loop);
	}
}
