/*
 * Wraps a native stream parser from the DsvStreamParser library. The constructor creates a native
 * handle that every public method passes on: InputData feeds bytes in, GetOneFrame and
 * GetOneAudioFrame write frame data into the given buffer, and the time and seek queries read from
 * the same parser. Cleanup frees the handle, so it must be the last call.
 */
package com.stream;

import java.nio.ByteBuffer;

public class DsvStreamParser {
	static {
		System.loadLibrary("DsvStreamParser");
	}
	private long  StreamParser = 0;
	/**
	 * One FrameInfor object is reused for every video call and another for every audio call.
	 */
	FrameInfor	tmpFrameInfor = new FrameInfor();
	FrameInfor  audioFrameInfor = new FrameInfor();
	
	
	public  DsvStreamParser()
	{
		StreamParser = Initialize();
	}
	
	public   void Cleanup()
	{
		Destroy(StreamParser);
	}
	
	public   FrameInfor GetOneFrame(ByteBuffer pOutBuffer)
	{
		return GetOneFrame(StreamParser,pOutBuffer,tmpFrameInfor);
	}
	
	public   FrameInfor GetOneAudioFrame(ByteBuffer pOutBuffer)
	{
		return GetOneAudioFrame(StreamParser,pOutBuffer,audioFrameInfor);
	}
	
	public   int GetFileTotleTime()
	{
		return GetFileTotleTime(StreamParser);
	}
	
	public   int GetSeekFilePos(int time,int nFrameType)
	{
		return GetSeekFilePos(StreamParser,time,nFrameType);
	}
	
	public   int InputData(ByteBuffer pInBuffer)
	{
		return InputData(StreamParser,pInBuffer);
	}
	
	
	 private static native long Initialize();
	 private static native void Destroy(long StreamParser);
	 private static native FrameInfor GetOneFrame(long StreamParser,ByteBuffer pOutBuffer,FrameInfor tmpFrameInfor);
	 private static native FrameInfor GetOneAudioFrame(long StreamParser,ByteBuffer pOutBuffer,FrameInfor tmpFrameInfor);
	 private static native int InputData(long StreamParser,ByteBuffer pInBuffer);
	 private static native int GetFileTotleTime(long StreamParser);
	 private static native int GetSeekFilePos(long StreamParser,int time,int nFrameType);
}
