/*
 * Returned by DecodeOneFrame and Yuv2Rgb of the H.264 decoders; all three counts start at zero.
 */
package com.video;

public class VideoFrameInfor {
	public int VideoWidth = 0;
	public int VideoHeight = 0;
	public int DecodeLength = 0;
}
