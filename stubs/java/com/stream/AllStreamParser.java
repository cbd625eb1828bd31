// Stand-in for the DVR vendor's SDK (AllStreamParser), compiled with the app: a client of the
// stand-in DVR (stubs.DvrDevice) over TCP. Requests are text lines: "LIVE channel streamtype",
// "FILE channel", "PTZ code data channel", "PAUSE", "RESUME". LIVE and FILE are answered with the
// channel count (big-endian int, 0 refused), then frames: length and key flag (two big-endian
// ints) and one H.264 access unit in Annex-B form. States as AcLive reads them: 4 connecting,
// 5 connected, 3 connect failed, 1 playing, 6 paused, 2 stopped, -10 no data for 5 s.
package com.stream;

import com.Player.Source.TAlarmFrame;
import com.Player.Source.TSourceFrame;
import com.Player.Source.TVideoFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public class AllStreamParser {
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private int status = 0, channels = 0, channel = 0, streamType = 0, frames = 0;
	private long lastFrame;

	/** The stand-in DVR speaks one protocol, whatever the parser type. */
	public AllStreamParser(int type) {
	}

	/** address is "host:port". */
	public int PrepareEx(String address, int tempStreamType) {
		int colon = address.lastIndexOf(':');
		streamType = tempStreamType;
		return Connect(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
	}

	public int Prepare(String address, int port, String user, String password, int tempChannel,
			int mediaStreamType) {
		channel = tempChannel;
		streamType = mediaStreamType;
		return Connect(address, port);
	}

	private int Connect(String host, int port) {
		status = 4;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 5000);
			socket.setSoTimeout(5000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			status = 5;
			return 1;
		} catch (Exception e) {
			status = 3;
			return 0;
		}
	}

	private synchronized void Send(String line) throws IOException {
		out.write((line + "\n").getBytes("US-ASCII"));
		out.flush();
	}

	/** > 0 (the channel count) when the DVR streams. */
	public int Play() {
		return Start("LIVE " + channel + " " + streamType);
	}

	public int Play(TVideoFile file) {
		return Start("FILE " + file.Channel);
	}

	private int Start(String request) {
		try {
			Send(request);
			channels = in.readInt();
			lastFrame = System.currentTimeMillis();
			return channels;
		} catch (Exception e) {
			status = 3;
			return 0;
		}
	}

	/** Writes the next frame at buffer position 0; iLen 0 when none is waiting. */
	public TSourceFrame GetOneFrame(ByteBuffer buffer) {
		TSourceFrame frame = new TSourceFrame();
		try {
			if (in != null && in.available() >= 8) {
				int length = in.readInt();
				boolean key = in.readInt() == 1;
				in.readFully(buffer.array(), 0, length);
				frame.iLen = length;
				frame.iPTS = 40 * frames++;
				if (key)
					frame.Framekind = 1;
				if (status != 6)
					status = 1;
				lastFrame = System.currentTimeMillis();
			} else if ((status == 1 || status == 5) && System.currentTimeMillis() - lastFrame > 5000) {
				status = -10;
			}
		} catch (IOException e) {
			status = -10;
		}
		return frame;
	}

	/** The stand-in DVR sends no audio. */
	public TSourceFrame GetOneAudioFrame(ByteBuffer buffer) {
		return new TSourceFrame();
	}

	/** The stand-in DVR has no alarm inputs. */
	public TAlarmFrame GetOneAlarm() {
		return null;
	}

	public void SetPtzCmdEx(int cmd, int data, int tempChannel) {
		try {
			Send("PTZ " + cmd + " " + data + " " + tempChannel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int GetChannelNum() {
		return channels;
	}

	public int GetStatus() {
		return status;
	}

	public void Pause() {
		try {
			Send("PAUSE");
			status = 6;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Resume() {
		try {
			Send("RESUME");
			status = 1;
			lastFrame = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Stop() {
		status = 2;
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void Cleanup() {
		Stop();
	}
}
