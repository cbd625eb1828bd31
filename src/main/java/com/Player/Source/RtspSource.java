/*
 * Pulls video frames from an RtspStreamParser on a background thread and queues them on the
 * PlayerCore packet queue. Calls must go in this order: InitParam stores the URL and core and
 * builds the thread, Play creates the parser and starts the thread, and Stop shuts everything
 * down. The source state lives in CurStatu: 4 while starting, 3 on a start failure, 1 after each
 * queued frame, 2 after Stop and -11 if the loop fails.
 */
package com.Player.Source;

import android.util.Log;

import com.Player.Core.PlayerCore;
import com.stream.RtspStreamParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RtspSource implements SourceInterface
{
	public static final int ChannelRequest=2;
	public static final int LoginRequest=1;
	private String PlayUrl;
	public boolean SocketIserr=false;
	public int checkconnection=0;
	public Thread DataRecivethread=null;
	public int CurChanelIndex=0;
	public int ChanelToalNum=8;
	public int videoFormatWidth;
	public int videoFormatHeight;
	public int CurStatu=4;
	public PlayerCore playercore;
	private RtspStreamParser StreamParser=null;	
	/**
	 * Shared scratch buffer that GetOneFrame fills from position 0, so each frame is copied out
	 * before the next call overwrites it.
	 */
	public ByteBuffer pInBuffer264 = ByteBuffer.allocate(65536);
	public ByteBuffer pInBufferAudio = ByteBuffer.allocate(1024);
	
	public Runnable doReciveThreadProcessing = new Runnable() {
		public void run() {
			try {
				ReciveThreadProcessing();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	 public void ReciveThreadProcessing() throws InterruptedException
	 {
		 try
		 {
			int waitsleep=50;	
			byte[] data=new byte[10240];
			ByteBuffer pInBuffer=null;
			int ret=0;	
			// This class never sets ThreadisTrue to true, so the loop runs only if PlayerCore has
			// set it before Play.
			while(playercore.ThreadisTrue==true)
			{
				pInBuffer=ByteBuffer.allocate(ret);
				 pInBuffer.put(data, 0, ret);
				 ((Buffer) pInBuffer).position(0);
				
				while(playercore.ThreadisTrue==true)
				{
					((Buffer) pInBuffer264).position(0);
					// Returns the frame length in bytes, and 0 means no frame is ready; the loop
					// then sleeps 50 ms and goes back to the outer loop to poll again.
					ret= StreamParser.GetOneFrame(pInBuffer264);
					if(ret==0)
					{
						 Thread.sleep(waitsleep);
						 break;
					}
					else//提取到一帧数据
					{
						 ((Buffer) pInBuffer264).position(0);
						 // A new array is made for each frame, so a queued frame does not share
						 // memory with pInBuffer264.
						 TSourceFrame mFrame=new TSourceFrame();
						 mFrame.iData=new byte[ret];
						 Log.d("GetOneFrame", "GetOneFrame length:"+ret);
						 pInBuffer264.get(mFrame.iData, 0, ret);
						 mFrame.iLen = ret;
						 mFrame.Framekind=1;
						 // wait while the packet queue is full
						 while (playercore.mPacket.size() >= 150 && playercore.ThreadisTrue== true)
						 {
							 // The queue is polled every 20 ms while it holds 150 or more frames.
							 // The ThreadisTrue check lets Stop end this wait, so its join does
							 // not block forever.
							 Thread.sleep(20);
						 }
						 playercore.mPacket.enQueue(mFrame);
						 SetSourceState(1);
						 
						 continue;
					}
					
		    	}
				
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace(); 
			SetSourceState(-11);	
		}
}
	
	public RtspSource()
	{
		DataRecivethread = new Thread(null,doReciveThreadProcessing,"ReciveThread");
	    DataRecivethread.setPriority(Thread.NORM_PRIORITY);
		
	}

	public void SetCurChanel(int tempCurChanelIndex) {
		
	}

	public void SetPtz(int PtzCmd) {
		
	}

	public int Source_GetChanelnum() {
		return 0;
	}

	public boolean InitParam(String tempPlayUrl,int tempStreamType,PlayerCore tempplayerCore)
	{
		
		PlayUrl=tempPlayUrl;
		playercore=tempplayerCore;
		// A Java Thread can be started only once, so a new thread is made here; a second Play on
		// the same thread would throw in start and set state 3.
		DataRecivethread = new Thread(null,doReciveThreadProcessing,"ReciveThread");
	    DataRecivethread.setPriority(Thread.NORM_PRIORITY);
		
		return false;
	}
	public boolean Play()
	{
		boolean bRet=false;
		try
		{			
			SetSourceState(4);
			Log.d(" new RtspStreamParser", " new RtspStreamParser");
			StreamParser=new RtspStreamParser();	
			if(null==StreamParser)
			{
				SetSourceState(3);
			}
			else
			{
				if(StreamParser!=null)
				{
					int iRet=StreamParser.Create(PlayUrl);
					// A return of 0 from Create counts as failure, and then the thread is not
					// started.
					if(0==iRet)
					{
						Log.d("StreamParser.Create", "StreamParser.Create fail....");
						SetSourceState(3);
					}
					else
					{
						Thread.sleep(300);					
						StreamParser.Play();
						Log.d("StreamParser.Play()", "StreamParser.Play()");	
						// The thread starts only after the parser's Play, so the first GetOneFrame
						// runs on a playing parser.
						DataRecivethread.start();			
						bRet=true;
					}
				}
				
			}	
		}
		catch(Exception e)
		{		
			e.printStackTrace();
			SetSourceState(3);
		}		
		return bRet;
	}
	public void Source_GetCurrentVideoFrame() 
	{
	}
	/**
	 * Clears ThreadisTrue and waits for the receive loop, which checks it before each frame, to
	 * end before Cleanup.
	 */
	public synchronized void Stop() {		
		try
		{
			if(StreamParser!=null)
			{
				StreamParser.Stop();
			}						
			playercore.ThreadisTrue=false;
			DataRecivethread.join(); // 接收线程退出后再置停止状态、释放解析器
			SetSourceState(2);	
			Thread.sleep(100);		
			Log.d("TCP","disconnect");					
			checkconnection=0;		
			if(StreamParser!=null)
			{
				StreamParser.Cleanup();
				// Setting this to null makes a second Stop skip both parser calls.
				StreamParser=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	public int GetSourceState() {
		
		return CurStatu;
	}
	public void SetSourceState(int tempStatu) {
		CurStatu=tempStatu;
		
	}
	public int SeekFilePos(int SeekTime) {
		return 0;
	}
	public int GetFileAllTime() {
		return 0;
	}
	public void Pause() {
		
	}
	public void Resume() {
		
	}
	public void SetPtz(int PtzCmd, int PtzData) {
		
	}
	public void GetCurrentVideoFrame() {
		
	}
	public boolean SeekFilePos(int SeekTime, int SeekType) {
		return false;
	}
	public void SetPtzEx(int PtzCmd, int PtzData) {
		
	}
	public int GetChanelnum() {
		return 0;
	}
}
