/*
 * Wraps a native parser from the RtspStreamParser library. Create opens a handle for the URL,
 * Play, Stop, GetStatu and GetOneFrame then use it, and Cleanup frees it; before Create they pass
 * a handle of 0.
 */
package com.stream;

import java.nio.ByteBuffer;

public class RtspStreamParser {
	static {
		System.loadLibrary("RtspStreamParser");
	}
	private long  StreamParser = 0;
	public   int Create(String szUrl)
	{
		StreamParser = Initialize(szUrl);
		// The cast keeps only the low 32 bits of the handle.
		return (int)StreamParser;
	}
	
	public   void Cleanup()
	{
		Destroy(StreamParser);
	}
	
	public   int GetOneFrame(ByteBuffer pOutBuffer)
	{
		return GetOneFrame(StreamParser,pOutBuffer);
	}
	
	public   int Play()
	{
		return Play(StreamParser);
	}
	
	public   int Stop()
	{
		return Stop(StreamParser);
	}
	
	public   int GetStatu()
	{
		return GetStatu(StreamParser);
	}
	
	
	 private static native long Initialize(String url);
	 private static native void Destroy(long StreamParser);
	 private static native int GetOneFrame(long StreamParser,ByteBuffer pOutBuffer);
	 
	 private static native int Play(long StreamParser);
	 private static native int Stop(long StreamParser);
	 private static native int GetStatu(long StreamParser);
}
