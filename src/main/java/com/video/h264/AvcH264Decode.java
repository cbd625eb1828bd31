/*
 * Drives a native H.264 decoder through an int handle. init must succeed before decoding;
 * DecodeOneFrame and Yuv2Rgb then fill one shared VideoFrameInfor with the picture size and the
 * byte count the native call returns, and destroy releases the handle. The native calls that take
 * buffers read and write the ByteBuffers' backing arrays, so the buffers must be array-backed.
 */
package com.video.h264;

import com.video.VideoFrameInfor;

import java.nio.ByteBuffer;

public final class AvcH264Decode implements H264DecodeInterface
{
	/**
	 * -1 means init was not run or failed, or destroy has run.
	 */
	private int _handle = -1;
	/**
	 * Returned from every call, so each decode overwrites the result the caller got from the
	 * previous one.
	 */
	private VideoFrameInfor	tmpFrameInfor = new VideoFrameInfor();
	
	static
	{
		System.loadLibrary("AvcH264Decode");
	}

	public AvcH264Decode()
	{
	}

	public int init()
	{
		_handle = Avc264Decode_Init();
		// Maps the native handle to 0 on success and to -1 when the native init returns -1.
		return _handle != -1 ? 0 : -1;
	}

	public void destroy()
	{
		if (-1 != _handle)
		{
			AvcH264Decode.Avc264Decode_End(_handle);
		}
		// Resetting the handle makes a second destroy skip the native end call.
		_handle = -1;
	}

	public VideoFrameInfor  DecodeOneFrame(ByteBuffer pInBuffer, int length, ByteBuffer pOutBuffer)
	{
		if (-1 == _handle)
		{
			tmpFrameInfor.VideoWidth = 0;
			tmpFrameInfor.VideoHeight = 0;
			tmpFrameInfor.DecodeLength = 0;
			return tmpFrameInfor;
		}
		// ByteBuffer.array() throws for buffers without an accessible array, such as direct
		// buffers.
		int ret = AvcH264Decode.Avc264Decode_DecodeFrame(_handle, pInBuffer.array(), length, pOutBuffer.array(), 4);
		// Any non-positive result is reported as a zero-sized frame with DecodeLength 0.
		if (ret > 0)
		{
			tmpFrameInfor.VideoWidth = GetPictureWidth();
			tmpFrameInfor.VideoHeight = GetPictureHeight();
			tmpFrameInfor.DecodeLength = ret;
		}
		else
		{
			tmpFrameInfor.VideoWidth = 0;
			tmpFrameInfor.VideoHeight = 0;
			tmpFrameInfor.DecodeLength = 0;
		}
		
		return tmpFrameInfor;
	}
	

	public int DecodeOneFrameEx(ByteBuffer pInBuffer, int length)
	{
		// Unlike DecodeOneFrame, this passes the handle on without checking for -1.
		return AvcH264Decode.Avc264Decode_DecodeFrameEx(_handle, pInBuffer.array(), length);
	}
	
	public VideoFrameInfor  Yuv2Rgb(ByteBuffer pOutBuffer)
	{
		if (-1 == _handle)
		{
			tmpFrameInfor.VideoWidth = 0;
			tmpFrameInfor.VideoHeight = 0;
			tmpFrameInfor.DecodeLength = 0;
			return tmpFrameInfor;
		}
		int ret = AvcH264Decode.Avc264Decode_Yuv2Rgb(_handle, pOutBuffer.array(), 4);
		if (ret > 0)
		{
			tmpFrameInfor.VideoWidth = GetPictureWidth();
			tmpFrameInfor.VideoHeight = GetPictureHeight();
			tmpFrameInfor.DecodeLength = ret;
		}
		else
		{
			tmpFrameInfor.VideoWidth = 0;
			tmpFrameInfor.VideoHeight = 0;
			tmpFrameInfor.DecodeLength = 0;
		}
		
		return tmpFrameInfor;
	}
	

	public int GetPictureWidth()
	{
		return (-1 != _handle ? AvcH264Decode.AvcGetPictureWidth(_handle) : -1);
	}

	public int GetPictureHeight()
	{
		return (-1 != _handle ? AvcH264Decode.AvcGetPictureHeight(_handle) : -1);
	}

	public final static native int Avc264Decode_Init();

	public final static native int Avc264Decode_End(int handle);

	public final static native int Avc264Decode_DecodeFrame(int handle, byte[] inBuffer, int length, byte[] outBuffer, int bufferType);

	public final static native int Avc264Decode_DecodeFrameEx(int handle, byte[] inBuffer, int length);
	
	public final static native int Avc264Decode_Yuv2Rgb(int handle, byte[] outBuffer, int bufferType);

	public final static native int AvcGetPictureWidth(int handle);

	public final static native int AvcGetPictureHeight(int handle);
}
