package com.stream;

import java.nio.ByteBuffer;

public class ZxStreamParser {
	static {
		System.loadLibrary("ZxStreamParser");
	}

	/**
	 * Set once by the constructor and passed on every call. Use no method after Cleanup.
	 */
	private long  StreamParser = 0;

	public  ZxStreamParser()
	{
		StreamParser = Initialize();
	}

	public   void Cleanup()
	{
		Destroy(StreamParser);
	}

	/** The frame's length, 0 when none. */
	public   int GetOneFrame(ByteBuffer pOutBuffer)
	{
		return GetOneFrame(StreamParser,pOutBuffer);
	}

	public   int InputData(ByteBuffer pInBuffer)
	{
		return InputData(StreamParser,pInBuffer);
	}

	 private static native long Initialize();
	 private static native void Destroy(long StreamParser);
	 private static native int GetOneFrame(long StreamParser,ByteBuffer pOutBuffer);
	 private static native int InputData(long StreamParser,ByteBuffer pInBuffer);
}
