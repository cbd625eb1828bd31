package com.stream;

/**
 * One frame's facts, filled by DsvStreamParser's native side.
 */
public class FrameInfor {
	public int Framesize = 0;
	public int TimeIndex = 0;
	public int Iframe = 0;
}
