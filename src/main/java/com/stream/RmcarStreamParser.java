/*
 * Wraps a native parser from the RmcarStreamParser library: the constructor makes a handle,
 * InputData passes bytes to it, GetOneFrame writes a frame into the given buffer, and Cleanup
 * frees the handle, so it comes last.
 */
package com.stream;

import java.nio.ByteBuffer;

public class RmcarStreamParser {
	static {
		System.loadLibrary("RmcarStreamParser");
	}
	private long  StreamParser = 0;
	
	public  RmcarStreamParser()
	{
		StreamParser = Initialize();
	}
	
	public   void Cleanup()
	{
		Destroy(StreamParser);
	}
	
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
