/*
 * Plays a stream fetched over HTTP. Play or SeekFilePos opens the connection, with a byte Range
 * taken from the parser's seek position when a seek time is given, and starts a receive thread.
 * That thread feeds each read into a DsvStreamParser. It pulls video frames and then audio frames
 * out through two reused buffers and queues them on PlayerCore, waiting while the video queue is
 * full. CurStatu is written by both the callers and the receive thread. Stop clears the core's
 * ThreadisTrue flag, waits for the thread to close the connection, and then releases the parser.
 */
package com.Player.Source;

import android.util.Log;

import com.Player.Core.PlayerCore;
import com.stream.DsvStreamParser;
import com.stream.FrameInfor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

public class HttpVodSource implements SourceInterface {

	private String PlayUrl;

	public PlayerCore playercore;

	public int videoFormatWidth;
	public int videoFormatHeight;

	public boolean SocketIserr = false;

	public int checkconnection = 0;

	public Thread DataRecivethread = null;

	/**
	 * Starts at 4, the same value Play and SeekFilePos set before they connect.
	 */
	public int CurStatu = 4;

	private DsvStreamParser StreamParser = null;

	/**
	 * Both buffers are reused for every frame: each pass rewinds them to 0 before the parser
	 * writes and again before the copy out.
	 */
	public ByteBuffer pInBuffer264 = ByteBuffer.allocate(1024*64);	// 与jni层交换的缓冲区
	public ByteBuffer pInBufferAudio = ByteBuffer.allocate(1024);	// 与jni层交换的缓冲区
	
	 private HttpURLConnection httpUrlCon = null;	// Net源连接句柄
	/* 下面流操作全部为字节操作 */
	private BufferedInputStream  bis = null;	

	private boolean IsPause=false;
	// 网络流接收线程
	public Runnable doReciveThreadProcessing = new Runnable() {
		@Override
		public void run() {
			try {
				ReciveThreadProcessing();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Only stores the URL and the core and creates the receive thread; nothing is opened until
	 * Play.
	 */
	@Override
	public boolean InitParam(String tempPlayUrl, int tempStreamType,
			PlayerCore _obj){
		PlayUrl = tempPlayUrl;
		playercore = _obj;
		DataRecivethread = new Thread(null, doReciveThreadProcessing,
				"ReciveThread");
		DataRecivethread.setPriority(Thread.NORM_PRIORITY);
		return true;
	}
	
	/**
	 * Runs until ThreadisTrue is cleared or the stream ends with an empty video queue, then closes
	 * the stream and the connection. Any exception sets state -11.
	 */
	public void ReciveThreadProcessing() throws InterruptedException {

		try {
			int size = 0;
			byte[] buf = new byte[1024 * 30];

			while (playercore.ThreadisTrue) {
				

				// While paused nothing is read, so reading resumes at the same point in the
				// stream.
				if (IsPause)
				{
					Thread.sleep(50);
					continue;
				}
					
				
				size = bis.read(buf);
				if (size > 0) {
					// Copies exactly the bytes just read into a fresh buffer, so the parser never
					// sees leftover data from buf.
					ByteBuffer pInBuffer=ByteBuffer.allocate(size);
					
					pInBuffer.put(buf, 0, size);
				    pInBuffer.position(0);
					
					// A null parser means Stop or a seek has released it, and the thread returns
					// at once.
					if(StreamParser==null)return;
					StreamParser.InputData(pInBuffer);
					
					
					while(playercore.ThreadisTrue==true)
					{
						pInBuffer264.position(0);
						

						if(StreamParser==null)break;   // 多线程关闭
						// Framesize 0 means the parser holds no complete frame, which ends this
						// inner loop until the next read.
						FrameInfor tmpFrameInfor=StreamParser.GetOneFrame(pInBuffer264);
						
						int ret=tmpFrameInfor.Framesize;  
						// 判断是否取出一帧数据
						if(ret==0) break; 
										
						pInBuffer264.position(0);
						
						TSourceFrame mFrame = new TSourceFrame();
						mFrame.iData = new byte[ret];
						if(StreamParser==null)break;   // 多线程关闭
						
						pInBuffer264.get(mFrame.iData, 0, ret);

						mFrame.iLen = ret;
						mFrame.iPTS = tmpFrameInfor.TimeIndex;
						mFrame.Framekind = (byte) tmpFrameInfor.Iframe;

						// Waits while 150 or more video frames are queued, except in playback
						// mode, where only the later limit of 500 applies. Both waits give up once
						// ThreadisTrue is cleared.
						while (true) {
							if (playercore.mPacket.size() < 150)
								break;
							if (playercore.ThreadisTrue == false
									|| playercore.Isinplayback == true)
								break;
							Thread.sleep(20);
						}

						while (true) {
							if (playercore.mPacket.size() < 500)
								break;
							if (playercore.ThreadisTrue == false)
								break;
							Thread.sleep(20);
						}
						playercore.mPacket.enQueue(mFrame);
						
						// Each queued video frame returns the state to 1 unless the state is -12,
						// -2, -17 or 7.
						if(GetSourceState()!=-12&&
								GetSourceState()!=-2&&
								GetSourceState()!=-17&&
								GetSourceState()!=7)
						{
							
							SetSourceState(1);
						}
						
					}//end while
					
					while(playercore.ThreadisTrue==true)
					{
						pInBufferAudio.position(0);
						
						// Audio hysteresis, checked before each frame is pulled: fewer than 5
						// queued frames sets 7, and more than 50 while in state 7 sets 1.
						if(playercore.mPacketaudio.size()>50&&GetSourceState()==7)
						{
							SetSourceState(1);
						}
						if(playercore.mPacketaudio.size()<5)
						{
							SetSourceState(7);
						}
						
						
						if(StreamParser==null)break;   // 多线程关闭
						FrameInfor tmpFrameInfor=StreamParser.GetOneAudioFrame(pInBufferAudio);
						
						int ret=tmpFrameInfor.Framesize;
						
						// 判断是否取出一帧数据
						if(ret==0) break; 
										
						pInBufferAudio.position(0);
						
						TSourceFrame mFrame = new TSourceFrame();
						Log.d("GetOneAudioFrame","GetOneAudioFrame length:"+ret);
						mFrame.iData = new byte[ret];
						
						
						pInBufferAudio.get(mFrame.iData, 0, ret);

						mFrame.iLen = ret;
						mFrame.iPTS = tmpFrameInfor.TimeIndex;
						mFrame.Framekind = 1;

						playercore.mPacketaudio.enQueue(mFrame);
					}//end while
				
				}// end if size
				else if(size==-1)// 流结束
				{
					// End of stream: after 200 ms, an empty video queue finishes with state 2 and
					// leaves the loop; otherwise state 7 becomes 1 so the queued frames play out.
					Log.d("GetOneFrame"," bis.read(buf)) == -1");
					Thread.sleep(200);
					if(playercore.mPacket.size()==0)
					{
						SetSourceState(2);
						break;
					}
						else
						{
							if(GetSourceState()==7)
								SetSourceState(1);
							
						}
					
				}
				
					
				
				

				// This sleep follows every read, so there are at most 20 reads of up to 30 KB each
				// second, about 600 KB/s.
				Thread.sleep(50);
			}
			
			bis.close();
			httpUrlCon.disconnect();
			
		} catch (Exception e) {
			e.printStackTrace();
			SetSourceState(-11);
			httpUrlCon.disconnect();
		}
	}
	
	
	
	@Override
	public int GetFileAllTime() {
		// Returns 0 until a parser exists.
		int msec = 0;
		if (StreamParser != null)
			msec = StreamParser.GetFileTotleTime();
		
		return msec;
	}
	
	@Override
	public boolean SeekFilePos(int SeekTime,int SeekType) {
		// Works like Play, but reconnects at SeekTime with the caller's SeekType. If the receive
		// thread is still alive it goes on reading the new connection; otherwise a new thread is
		// started.
		boolean ret = true;

		try {
			
			IsPause=false;
			SetSourceState(4);
			
			if (StreamParser != null) {
				StreamParser.Cleanup();
				StreamParser = null;
			}

			if (StreamParser == null) {
				StreamParser = new DsvStreamParser();
			}

			int seektime = SeekTime;

			// A positive time is turned by the new parser into a byte offset and requested with a
			// Range header; zero or less reopens from the start.
			if (seektime > 0)
				Open(this.PlayUrl, StreamParser.GetSeekFilePos(
						seektime, SeekType));
			else
				Open(this.PlayUrl);
			
			SetSourceState(7);
			Thread.sleep(300); // 暂停300ms后再启动接收线程
			if (!DataRecivethread.isAlive()) { // 仍在运行的接收线程接着读新的连接
				DataRecivethread = new Thread(null, doReciveThreadProcessing, "ReciveThread");
				DataRecivethread.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
			SetSourceState(3);
			ret = false;
		}
		return ret;
	}
	

	public void Open(String destUrl) throws IOException{

		// Connects with a 10-second connect timeout and wraps the response body for byte reads.
		URL url = new URL(destUrl);
		httpUrlCon = (HttpURLConnection) url.openConnection();
		httpUrlCon.setConnectTimeout(1000 * 10); 
		httpUrlCon.connect();
        bis = new BufferedInputStream(httpUrlCon.getInputStream());
	}
	@Override
	public boolean Play() {
		// Must run once after InitParam, because Thread.start throws on a thread that was already
		// started; that exception is caught here as state 3 with a return of false.
		boolean ret = true;

		try {
			IsPause=false;
			SetSourceState(4);

			if (StreamParser != null) {
				StreamParser.Cleanup();
				StreamParser = null;
			}

			if (StreamParser == null) {
				StreamParser = new DsvStreamParser();
			}

			// The core's start time is converted with seek type 2.
			int seektime = playercore.GetSeekTime();

			if (seektime > 0)
				Open(this.PlayUrl, StreamParser.GetSeekFilePos(seektime, 2));
			else
				Open(this.PlayUrl);
			
			
				SetSourceState(7);

			Thread.sleep(300); // 暂停300ms后再启动接收线程
			DataRecivethread.start();
		} catch (Exception e) {
			e.printStackTrace();
			SetSourceState(3);
			ret = false;
		}

		return ret;
	}
	
	 public void Open(String destUrl,int SeekFilePos)throws IOException{
			URL url = new URL(destUrl);
			httpUrlCon = (HttpURLConnection) url.openConnection();
			httpUrlCon.setConnectTimeout(1000 * 10); 
			// Requests the body from the given byte offset to the end; for example, 1048576 gives
			// bytes=1048576-.
			String Range="bytes="+SeekFilePos+"-";
		
			httpUrlCon.setRequestProperty("Range",Range); 
			httpUrlCon.connect(); 
	        bis = new BufferedInputStream(httpUrlCon.getInputStream());
		}
	@Override
	public void Source_GetCurrentVideoFrame() {

	}
	
	

	@Override
	public void GetCurrentVideoFrame() {
	}

	@Override
	public synchronized void Pause() {
		// The receive thread checks this flag and idles in 50 ms sleeps, and queued frames are
		// kept.
		IsPause=true;
		SetSourceState(6);
	}

	@Override
	public synchronized void Resume() {
		IsPause=false;
		SetSourceState(1);
	}

	@Override
	public synchronized void Stop() {
		try {
			// Clearing the shared flag ends the receive loop and every queue wait inside it.
			playercore.ThreadisTrue=false;
			DataRecivethread.join(); // 接收线程关好连接退出后再释放解析器
			IsPause=false;
			SetSourceState(2);
			
			Thread.sleep(100);
			Log.d("TCP", "disconnect");
			CloseConn();

			checkconnection = 0;

			if (StreamParser != null) {
				StreamParser.Cleanup();
				StreamParser = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void CloseConn()
	{
		
	}
	
	@Override
	public int GetChanelnum() {
		return 0;
	}
	
	@Override
	public void SetPtz(int PtzCmd, int PtzData) {

	}
	@Override
	public void SetPtzEx(int PtzCmd, int PtzData){
	}

	@Override
	public int GetSourceState() {
		return CurStatu;
	}

	@Override
	public void SetSourceState(int tempStatu) {
		CurStatu = tempStatu;

	}

}
