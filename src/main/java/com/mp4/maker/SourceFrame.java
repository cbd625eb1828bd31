package com.mp4.maker;

/**
 * One frame for MP4Thread: type 0 key, 1 other; iData with 4-byte NAL lengths.
 */
public class SourceFrame {
	public int type;
	public byte[] iData;
}
