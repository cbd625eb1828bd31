package com.stream;

import java.nio.ByteBuffer;

public class ZxStreamParser {
	static {
		System.loadLibrary("ZxStreamParser");
	}

	/**
	 * Set once by the constructor and passed on every call. Use no method after Cleanup.
	 */
	private long  ZxStreamParser = 0;

	public  ZxStreamParser()
	{
		ZxStreamParser = Initialize();
	}

	public   void Cleanup()
	{
		Destroy(ZxStreamParser);
	}

	/** The frame's length, 0 when none. */
	public   int GetOneFrame(ByteBuffer pOutBuffer)
	{
		return GetOneFrame(ZxStreamParser,pOutBuffer);
	}

	public   int InputData(ByteBuffer pInBuffer)
	{
		return InputData(ZxStreamParser,pInBuffer);
	}

	 private static native long Initialize();
	 private static native void Destroy(long ZxStreamParser);
	 private static native int GetOneFrame(long ZxStreamParser,ByteBuffer pOutBuffer);
	 private static native int InputData(long ZxStreamParser,ByteBuffer pInBuffer);
}
