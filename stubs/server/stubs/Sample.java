// Stand-in helper: the H.264 sample (stubs/data/sample.264) cut into access units, as the
// stand-in devices stream it; data files are found under stubs/data (system property stubs.data).
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sample {
	static final byte[] START = {0, 0, 0, 1};
	static List<byte[]> frames;

	public static File file(String name) {
		return new File(System.getProperty("stubs.data", "stubs/data"), name);
	}

	/** The NAL units of an Annex-B buffer (4-byte start codes), without their start codes. */
	public static List<byte[]> nals(byte[] d) {
		List<byte[]> r = new ArrayList<byte[]>();
		int s = -1;
		for (int i = 0; i + 3 < d.length; i++)
			if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 0 && d[i + 3] == 1) {
				if (s >= 0) r.add(Arrays.copyOfRange(d, s, i));
				s = i + 4;
				i += 3;
			}
		if (s >= 0) r.add(Arrays.copyOfRange(d, s, d.length));
		return r;
	}

	/** Access units: the NALs up to and including the next slice (SPS and PPS go with the IDR). */
	public static synchronized List<byte[]> frames() throws IOException {
		if (frames == null) {
			List<byte[]> f = new ArrayList<byte[]>();
			ByteArrayOutputStream au = new ByteArrayOutputStream();
			for (byte[] n : nals(Files.readAllBytes(file("sample.264").toPath()))) {
				au.write(START);
				au.write(n);
				int t = n[0] & 31;
				if (t == 1 || t == 5) {
					f.add(au.toByteArray());
					au.reset();
				}
			}
			frames = f;
		}
		return frames;
	}

	public static boolean isKey(byte[] au) {
		int t = au[4] & 31;
		return t == 7 || t == 5;
	}

	/** Sleeps until frame n of a 25 fps stream that began at t0 is due. */
	public static void waitFrame(long t0, int n) throws InterruptedException {
		long d = t0 + n * 40L - System.currentTimeMillis();
		if (d > 0) Thread.sleep(d);
	}

	public static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}
}
