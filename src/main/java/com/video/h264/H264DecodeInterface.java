package com.video.h264;

import com.video.VideoFrameInfor;

import java.nio.ByteBuffer;

/**
 * What both H.264 decoders share. DecodeOneFrame and Yuv2Rgb write the picture into pOutBuffer as
 * bufferType 4: four bytes a pixel, A R G B, rows from the top.
 */
public interface H264DecodeInterface
{
	public int init();
	public void destroy();
	public VideoFrameInfor DecodeOneFrame(ByteBuffer pInBuffer, int length, ByteBuffer pOutBuffer);
	public int DecodeOneFrameEx(ByteBuffer pInBuffer, int length);
	public VideoFrameInfor Yuv2Rgb(ByteBuffer pOutBuffer);
	public int GetPictureWidth();
	public int GetPictureHeight();
}
