package com.mp4.maker;

/**
 * H.264 Annex-B helpers for MP4Thread.
 */
public class OWSPUtil {
	/** Index of the first 00 00 00 01 (0 when none). */
	public static int getFirstNalu(byte[] b) {
		int i = nextStart(b, 0);
		return i < b.length ? i : 0;
	}

	/** Bytes from nalStart to the next 00 00 00 01 or the end. */
	public static int getNalLen(byte[] b, int nalStart) {
		return nextStart(b, nalStart) - nalStart;
	}

	private static int nextStart(byte[] b, int from) {
		for (int i = from; i + 3 < b.length; i++) {
			if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 0 && b[i + 3] == 1) {
				return i;
			}
		}
		return b.length;
	}

	/** n as 4 bytes, low byte first. */
	public static byte[] LittleEndian(int n) {
		return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
	}
}
