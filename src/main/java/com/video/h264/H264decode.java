/*
 * Drives a second native H.264 decoder through the same H264DecodeInterface as AvcH264Decode. init
 * sets the handle, DecodeOneFrame and Yuv2Rgb write their results into the public tmpFrameInfor,
 * and destroy frees the handle. Of the handle-using methods, only Yuv2Rgb and destroy check it for
 * -1.
 */
package com.video.h264;

import com.video.VideoFrameInfor;

import java.nio.ByteBuffer;

public class H264decode implements H264DecodeInterface
{
	static
	{
		System.loadLibrary("H264Decode");
	}
	/**
	 * -1 until init succeeds, and again after destroy.
	 */
	private int _handle = -1;
	/**
	 * Public and reused, so a caller holding the returned object sees it change on the next
	 * decode.
	 */
	public VideoFrameInfor  tmpFrameInfor =  new VideoFrameInfor();
	public int init()
	{	
		_handle = H264Decode_Init();
		return ( -1 != _handle ? 0 : -1);
	}
	
	public void destroy() 
	{
		if (-1 != _handle)
			H264Decode_End(_handle);
		_handle = -1;
	}
	
	public VideoFrameInfor DecodeOneFrame(ByteBuffer pInBuffer,int length,ByteBuffer pOutBuffer)
	{
		// The native return is stored as is, including zero or negative values, and width and
		// height are read from the decoder whatever the result.
		tmpFrameInfor.DecodeLength =  H264Decode_DecodeFrame(_handle,pInBuffer.array(),length,pOutBuffer.array(),4,0);
		tmpFrameInfor.VideoWidth = H264GetPictureWidth(_handle);
		tmpFrameInfor.VideoHeight = H264GetPictureHeight(_handle);
		return tmpFrameInfor;
	}

	public int DecodeOneFrameEx(ByteBuffer pInBuffer,int length)
	{
		return H264Decode_DecodeFrameEx(_handle,pInBuffer.array(),length);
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
		int ret = H264YUV2RGB(_handle, pOutBuffer.array(),4);
		// A non-positive conversion result sets all three fields to zero.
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
	

	public int GetPictureHeight()
	{
		// No -1 check here, unlike AvcH264Decode, so the native call always runs.
		return  H264GetPictureHeight(_handle);
	}

	public int GetPictureWidth()
	{
		return   H264GetPictureWidth(_handle);
	}
	
	private native static int H264Decode_Init();
	
	private native static int H264Decode_DecodeFrame(int handle,byte[] inBuffer,int length,byte[] outBuffer,int bufferType,int videoWH);
	
	private native static int H264Decode_DecodeFrameEx(int handle,byte[] inBuffer,int length);
	
	private native static int H264Decode_End(int handle);
	
	private native static int H264GetPictureWidth(int handle);
	
	private native static int H264GetPictureHeight(int handle);
	
	private native static int H264YUV2RGB(int handle, byte[] outBuffer,int bufferType);
}
