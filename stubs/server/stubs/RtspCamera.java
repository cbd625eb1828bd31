// Stand-in for an RTSP camera on 127.0.0.1:18554 (rtsp://127.0.0.1:18554/live): the sample as H.264
// RTP (packetization-mode 1, FU-A) interleaved in the RTSP TCP connection, 25 fps, looped.
package stubs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.List;

/**
 * Serves one RTSP session per connection: session() answers the requests, and PLAY starts a daemon
 * running stream(), which sends the looped sample as interleaved RTP until playing is cleared by
 * TEARDOWN or a closed connection.
 */
public class RtspCamera {
	private static boolean started;
	final Socket s;
	OutputStream out;
	volatile boolean playing;

	RtspCamera(Socket s) {
		this.s = s;
	}

	public static synchronized void start() {
		if (!started)
			Devices.listen(18554, s -> new RtspCamera(s).session());
		started = true;
	}

	static String header(String req, String name) {
		for (String l : req.split("\r\n"))
			if (l.toLowerCase().startsWith(name.toLowerCase() + ":")) return l.substring(name.length() + 1).trim();
		return "";
	}

	static String sdp() throws IOException {
		List<byte[]> ps = Sample.nals(Sample.frames().get(0)); // SPS, PPS, IDR
		Base64.Encoder b = Base64.getEncoder();
		return "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=live\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\n"
				+ "a=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1;profile-level-id="
				+ String.format("%02x%02x%02x", ps.get(0)[1], ps.get(0)[2], ps.get(0)[3]) + ";sprop-parameter-sets="
				+ b.encodeToString(ps.get(0)) + "," + b.encodeToString(ps.get(1)) + "\r\na=control:track1\r\n";
	}

	void session() {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			out = s.getOutputStream();
			for (int c; (c = in.read()) >= 0;) {
				if (c == '$') { // the client's RTCP: channel, length, packet
					in.read();
					in.skipNBytes(in.read() << 8 | in.read());
					continue;
				}
				StringBuilder h = new StringBuilder().append((char) c);
				while (h.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0) h.append((char) c);
				String req = h.toString(), method = req.split(" ")[0], url = req.split(" ")[1], status = "200 OK", extra = "", body = "";
				if (!header(req, "Content-Length").isEmpty()) in.skipNBytes(Integer.parseInt(header(req, "Content-Length")));
				System.out.println("RtspCamera " + method + " " + url);
				if (method.equals("OPTIONS")) {
					extra = "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN, GET_PARAMETER\r\n";
				} else if (method.equals("DESCRIBE")) {
					body = sdp();
					extra = "Content-Base: " + url + "/\r\nContent-Type: application/sdp\r\n";
				} else if (method.equals("SETUP")) {
					// Only interleaved TCP is accepted; any other transport gets 461. The session
					// id is always 1 and is never checked.
					if (header(req, "Transport").contains("TCP")) extra = "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\nSession: 1\r\n";
					else status = "461 Unsupported Transport";
				} else if (method.equals("PLAY")) {
					extra = "Session: 1\r\nRange: npt=0.000-\r\n";
				}
				synchronized (out) {
					out.write(("RTSP/1.0 " + status + "\r\nCSeq: " + header(req, "CSeq") + "\r\n" + extra + "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
					out.flush();
				}
				if (method.equals("PLAY") && !playing) {
					playing = true;
					Sample.daemon(() -> stream());
				} else if (method.equals("TEARDOWN")) {
					break;
				}
			}
		} catch (IOException e) {
		} finally {
			playing = false;// Devices.listen closes the socket
		}
	}

	void stream() {
		try {
			List<byte[]> f = Sample.frames();
			long t0 = System.currentTimeMillis();
			int seq = 0;
			for (int n = 0; playing; n++) {
				List<byte[]> nals = Sample.nals(f.get(n % f.size()));
				for (int k = 0; k < nals.size(); k++) {
					byte[] nal = nals.get(k);
					boolean last = k == nals.size() - 1;
					if (nal.length <= 1400) rtp(seq++, n, last, new byte[0], nal, 0, nal.length);
					else
						for (int o = 1; o < nal.length; o += 1400) { // FU-A
							int e = Math.min(nal.length, o + 1400);
							byte[] fu = {(byte) (nal[0] & 0xE0 | 28), (byte) ((o == 1 ? 0x80 : 0) | (e == nal.length ? 0x40 : 0) | nal[0] & 31)};
							rtp(seq++, n, last && e == nal.length, fu, nal, o, e);
						}
				}
				Sample.waitFrame(t0, n + 1);
			}
		} catch (Exception e) {
		}
	}

	/** One RTP packet on interleaved channel 0: 90 kHz time of frame n, marker on an access unit's last packet. */
	void rtp(int seq, int n, boolean mark, byte[] head, byte[] d, int from, int to) throws IOException {
		int len = 12 + head.length + to - from;
		ByteBuffer b = ByteBuffer.allocate(4 + len).put((byte) '$').put((byte) 0).putShort((short) len).put((byte) 0x80)
				.put((byte) (mark ? 0xE0 : 0x60)).putShort((short) seq).putInt(n * 3600).putInt(0x5354554e).put(head).put(d, from, to - from);
		synchronized (out) {
			out.write(b.array());
			out.flush();
		}
	}
}
