package com.stream;

import java.nio.ByteBuffer;

public class RmcarStreamParser {
	static {
		System.loadLibrary("RmcarStreamParser");
	}
	/**
	 * Set once by the constructor and passed on every call. Cleanup does not reset it, so use no
	 * method after Cleanup.
	 */
	private long  RmcarStreamParser = 0;
	
	public  RmcarStreamParser()
	{
		RmcarStreamParser = Initialize();
	}
	
	public   void Cleanup()
	{
		Destroy(RmcarStreamParser);
	}
	
	public   int GetOneFrame(ByteBuffer pOutBuffer)
	{
		return GetOneFrame(RmcarStreamParser,pOutBuffer);
	}
	
	public   int InputData(ByteBuffer pInBuffer)
	{
		return InputData(RmcarStreamParser,pInBuffer);
	}
	
	
	 private static native long Initialize();
	 private static native void Destroy(long RmcarStreamParser);
	 private static native int GetOneFrame(long RmcarStreamParser,ByteBuffer pInBuffer);
	 private static native int InputData(long RmcarStreamParser,ByteBuffer pOutBuffer);
}
