// Stand-in for a DVR on 127.0.0.1:18105, the peer of the AllStreamParser stand-in (the DVR SDK).
// Requests are text lines: "LIVE channel streamtype", "FILE channel" (the channel's one
// recording), "PTZ code data channel", "PAUSE", "RESUME". LIVE and FILE are answered with the
// channel count (a big-endian int; 0 refuses a channel it lacks), then the sample's access units
// at 25 fps (LIVE in a loop, FILE once), each behind two big-endian ints: length and key flag (1/0).
package stubs;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DvrDevice {
	public static final List<String> ptzLog = Collections.synchronizedList(new ArrayList<String>());
	static final int CHANNELS = 4;
	private static boolean started;

	public static synchronized void start() {
		if (!started)
			Devices.listen(18105, DvrDevice::serve);
		started = true;
	}

	static void serve(Socket s) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		final DataOutputStream out = new DataOutputStream(s.getOutputStream());
		final AtomicBoolean paused = new AtomicBoolean();
		boolean streaming = false;
		for (String line; (line = in.readLine()) != null;) {
			final String[] w = line.split(" ");
			if ((w[0].equals("LIVE") || w[0].equals("FILE")) && !streaming) {
				int channel = Integer.parseInt(w[1]);
				streaming = channel >= 0 && channel < CHANNELS;
				out.writeInt(streaming ? CHANNELS : 0);
				out.flush();
				if (streaming) {
					System.out.println("DVR: " + line);
					Sample.daemon(() -> {
						try {
							Devices.stream(out, true, w[0].equals("LIVE"), paused);
						} catch (Exception e) {
							// the player went away
						}
					});
				}
			} else if (w[0].equals("PTZ")) {
				Devices.ptz(ptzLog, "DVR", Integer.parseInt(w[1]), Integer.parseInt(w[3]));
			} else {
				paused.set(w[0].equals("PAUSE"));
			}
		}
	}
}
