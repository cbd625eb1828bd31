package com.Player.Source;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Requests of the Zsxw protocol and the splitting of its video into frames. A request is a 4-byte
 * header, command byte first, some followed by a little-endian int: 'A' 1 0 0 + password (login,
 * answered by 0x45), 'B' 3 0 0 (device info, answered by 0x46), 'C' 0 0 0 (heartbeat, answered by
 * 0x47), 'D' cmd channel 0 (PTZ), and on the video port 'V' channel 0 0 + password. The video port
 * then carries plain H.264 Annex-B, as ZsxwSource's ZxStreamParser reads it.
 */
public class ZsxwSourceDemux {
	private ZsxwSource source;
	private byte[] buffer = new byte[65536];
	private int used = 0;

	public void SetParam(ZsxwSource tempSource) {
		source = tempSource;
	}

	private static byte[] Request(int cmd, int b1, int b2, int length, int value) {
		ByteBuffer out = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		out.put((byte) cmd).put((byte) b1).put((byte) b2).put((byte) 0);
		if (length == 8)
			out.putInt(value);
		return out.array();
	}

	public byte[] getLoginRequest(int password) {
		return Request('A', 1, 0, 8, password);
	}

	public byte[] GetZSDeviceRequest() {
		return Request('B', 3, 0, 4, 0);
	}

	public byte[] GetSeeVideo(int password, int channel) {
		return Request('V', channel, 0, 8, password);
	}

	public byte[] Getptzcontrol(byte cmd, int channel) {
		return Request('D', cmd, channel, 4, 0);
	}

	public byte[] DoSendTicket() {
		return Request('C', 0, 0, 4, 0);
	}

	public synchronized void cmsDemuxReset() {
		used = 0;
	}

	private int NextStart(int from) {
		for (int i = from; i + 3 < used; i++)
			if (buffer[i] == 0 && buffer[i + 1] == 0 && buffer[i + 2] == 0 && buffer[i + 3] == 1)
				return i;
		return -1;
	}

	/**
	 * Appends a chunk of Annex-B video and queues every whole frame: the NALs up to and including
	 * a slice (SPS and PPS go with their IDR, which is a key frame). The rest waits for more data.
	 */
	public synchronized void cmsDemuxDataWrite(byte[] data, int length) {
		if (used + length > buffer.length)
			buffer = Arrays.copyOf(buffer, (used + length) * 2);
		System.arraycopy(data, 0, buffer, used, length);
		used += length;
		int nal = NextStart(0), start = Math.max(nal, 0);
		while (nal >= 0) {
			int next = NextStart(nal + 4);
			if (next < 0)
				break;
			int type = buffer[nal + 4] & 0x1F;
			if (type == 1 || type == 5) {
				TSourceFrame frame = new TSourceFrame();
				frame.iData = Arrays.copyOfRange(buffer, start, next);
				frame.iLen = next - start;
				frame.iPTS = source.playercore.FrameRate;
				if (type == 5)
					frame.Framekind = 1;
				source.playercore.mPacket.enQueue(frame);
				start = next;
			}
			nal = next;
		}
		System.arraycopy(buffer, start, buffer, 0, used - start);
		used -= start;
	}
}
