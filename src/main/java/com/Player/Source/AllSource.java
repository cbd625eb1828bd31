/*
 * Runs a background thread that pulls video, audio and alarm data from an AllStreamParser and
 * hands copied frames to the PlayerCore queues. InitParam or SetDvrInfo must first set the address
 * and stream settings; the receive thread uses playercore, which only InitParam sets. Play (live)
 * or Play(TVideoFile) (playback) first calls Stop, then allocates two reusable frame buffers,
 * creates a parser, connects and starts the thread. Each pass of the thread drains ready video
 * frames, then audio frames, then alarms, and sleeps 35 ms. Stop clears the run flag, waits for
 * the thread to report exit, then releases the parser and buffers.
 */
package com.Player.Source;

import android.util.Log;

import com.Player.Core.PlayerCore;
import com.stream.AllStreamParser;

import java.nio.ByteBuffer;

public class AllSource implements SourceInterface {

	/**
	 * Set to 0 by each video frame and by Stop, and raised by one at the end of every receive
	 * pass, so it counts passes since video last arrived.
	 */
	public int checkconnection=0;
	public Thread dataRecivethread=null;
	public int CurChanelIndex=0; 			//当前通道选择
	public int MediaStreamType=1; 			//码流类型
	public int StreamType=2; 			//流类型
	public int ChanelToalNum=0;  			//通道总个数
	/**
	 * Starts at 4; set to 2 by Stop, 3 when no parser is made, and -11 when the receive thread
	 * throws.
	 */
	private int CurStatu=4;  				//当前状态
	/**
	 * Run flag for both receive loops; Play sets it just before starting the thread, and Stop
	 * clears it.
	 */
	private boolean ThreadisTrue=false;
	
	/**
	 * The parser writes each frame from position 0 into this buffer, and the loop copies out iLen
	 * bytes; video gets 0x25800 (153600) bytes and audio 0x5000 (20480).
	 */
	public ByteBuffer pInBuffer264=null; 
	public ByteBuffer pInBufferAudio=null; 
	public PlayerCore playercore;
	
	private AllStreamParser  StreamParser=null;//解析类
	
	//链接参数
	public String Address=null;
	public int Port=0;
	public String Username=null;
	public String Password=null;
	
	/**
	 * Starts true so the first Stop does not wait; it stays false while the thread runs, so Stop
	 * called from the receive thread itself would poll forever.
	 */
	public boolean SourceThreadisExit=true;//取流并解析线程是否已经退出
	
	/**
	 * The receive thread is created here and again by each Stop, as a thread starts only once.
	 * Play starts it.
	 */
	public AllSource(int TempStreamParserType){
		StreamParserType=TempStreamParserType;
		Log.d("AllSource", "AllSource");
		dataRecivethread = new Thread(null, doReciveThreadProcessing, "ReciveThread");
		dataRecivethread.setPriority(Thread.NORM_PRIORITY-1);//设置线程优先级为低于一般级别
	}
	
	
	/**
	 * Replays a recorded file. It passes the stored connection settings, the file's channel and
	 * MediaStreamType to Prepare, then plays the file. The sleeps (200 ms, 1 s, 200 ms) make each
	 * call block at least 1.4 s while holding the object lock.
	 */
	public synchronized boolean Play(TVideoFile myVideoFile) {
		// 回放文件
		int ret=0;
		boolean returndata=true;
		try {
			// Ends any running session and leaves a fresh, unstarted Thread; starting an already
			// started Thread would throw, which the catch turns into false.
			Stop();
			Thread.sleep(200);
			pInBuffer264=ByteBuffer.allocate(0x25800);//分配一个最大的空间用来盛放视频数据;
			pInBufferAudio=ByteBuffer.allocate(0x5000);//分配一个最大的空间用来盛放数据;
			StreamParser =new AllStreamParser( StreamParserType	);
			if(StreamParser==null){
				this.SetSourceState(3);
				returndata=false;
			}else{
				Log.d("TCP", "play videofile connecting......"+myVideoFile.Channel);
				StreamParser.Prepare(Address, Port, Username, Password, myVideoFile.Channel,MediaStreamType);
				Thread.sleep(1000);
				ret=StreamParser.Play(myVideoFile);
				Log.d("TCP", "play videofile connected!!!!"+ret);
				ThreadisTrue=true;
				Thread.sleep(200);
				dataRecivethread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			returndata=false;
		}
		return returndata;
	}
	
	/**
	 * Starts a live stream. It returns true only when PrepareEx(Address, StreamType) and Play both
	 * return a positive value; on any other result no thread is started.
	 */
	public synchronized boolean Play() {
		int ret=0;
		boolean returndata=true;
		try {
			Stop();
			pInBuffer264=ByteBuffer.allocate(0x25800);//分配一个最大的空间用来盛放视频数据;
			pInBufferAudio=ByteBuffer.allocate(0x5000);//分配一个最大的空间用来盛放数据;
			StreamParser =new AllStreamParser( StreamParserType	);
			if(StreamParser==null){
				this.SetSourceState(3);
				returndata=false;
			}else{
				Log.d("Address11111111", "Address is:"+Address);
				ret=StreamParser.PrepareEx(Address,StreamType);
				Log.d("Address222222222", "Address is:"+Address+" StreamType is:"+StreamType+" ret:"+ret);
				if(ret>0){
					Log.d("TCP", "connecting......");
					Thread.sleep(200);
					ret=StreamParser.Play();
					if(ret<=0){
						Log.d("TCP", "connected fail!!!!");
						returndata=false;
					}else{
						Log.d("TCP", "connected!!!!");
						ThreadisTrue=true;
						dataRecivethread.start();
					}
				}else{
					returndata=false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			returndata=false;
		}
		return returndata;
	}
	
	/**
	 * Both PTZ entry points send to the current channel through SetPtzCmdEx, and do nothing while
	 * there is no parser (before Play or after Stop).
	 */
	public void SetPtz(int PtzCmd,int PtzData){
		try {
			if(StreamParser!=null){
				StreamParser.SetPtzCmdEx(PtzCmd, PtzData, CurChanelIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void SetPtzEx(int PtzCmd,int PtzData){
		try {
			if(StreamParser!=null){
				StreamParser.SetPtzCmdEx(PtzCmd, PtzData, CurChanelIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public int GetChanelnum(){
		if(StreamParser!=null){
			ChanelToalNum=StreamParser.GetChannelNum();
		}
		return ChanelToalNum;
	}
	
	
	/**
	 * The order matters: the run flag is cleared and the thread's exit awaited before the parser
	 * is stopped and cleaned up, so GetOneFrame is never called on a released parser.
	 */
	public synchronized void Stop() {
		try {
			checkconnection=0;
			ThreadisTrue=false;
			while(SourceThreadisExit==false){//等待所有线程结束退出
				Thread.sleep(30);
			}
			// A finished Thread cannot be restarted, so the next Play needs this new one.
			dataRecivethread = new Thread(null, doReciveThreadProcessing, "ReciveThread");
			dataRecivethread.setPriority(Thread.NORM_PRIORITY-1);
			
			if(StreamParser!=null){
				StreamParser.Stop();
				StreamParser.Cleanup();
				StreamParser=null;
			}
			this.SetSourceState(2);
			pInBuffer264=null;
			pInBufferAudio=null;
			checkconnection=0;
			Log.d("TCP", "disconnect");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Any exception ends the thread with state -11. Returning early when a buffer has become null
	 * ends it like a normal stop.
	 */
	public void ReciveThreadProcessing() throws InterruptedException {
		try {
			int ret=0;
			TSourceFrame mFrame=null;
			TSourceFrame tempmFrame=null;
			TAlarmFrame tempAlarmFrame=null;
			
			while (ThreadisTrue) {//线程循环
				// Video is drained first: frames are read until the parser reports length 0, and
				// only then does the loop move on to audio.
				while(ThreadisTrue){//解视频数据
					if(pInBuffer264==null){
						return;
					}
					pInBuffer264.position(0);
					// The parser fills pInBuffer264 and returns the frame's metadata; iLen 0 means
					// no frame is ready.
					tempmFrame =(TSourceFrame)StreamParser.GetOneFrame(pInBuffer264);
					ret=tempmFrame.iLen;
					Log.d("GetOneFrame", "GetOneFrame length:"+ret);
					if(ret!=0){
						checkconnection=0;
						if(pInBuffer264==null){
							return;
						}
						pInBuffer264.position(0);
						// The frame is copied into its own array because pInBuffer264 is
						// overwritten on the next GetOneFrame call.
						mFrame =new TSourceFrame();
						mFrame.iData = new byte[ret];
						if(pInBuffer264==null){
							return;
						}
						pInBuffer264.get(mFrame.iData,0,ret);
						mFrame.iPTS=tempmFrame.iPTS;
						mFrame.iLen=ret;
						mFrame.EncodeType=tempmFrame.EncodeType;
						mFrame.Framekind=tempmFrame.Framekind;
						
						// When 150 or more packets are queued and the new frame has Framekind 1,
						// the whole queue is cleared first, so with 150 queued the queue then
						// holds just this frame.
						if(mFrame.Framekind==1&&playercore.mPacket.size()>=150){
							playercore.mPacket.clear();
							Log.d("加速","延时加大了需要删除一些帧");	
						}
						playercore.mPacket.enQueue(mFrame);
					}else{
						break;
					}
				}
				
				// Audio frames are copied the same way, but the audio queue is never trimmed.
				while(ThreadisTrue){//解音频数据
					if(pInBufferAudio==null){
						return;
					}
					pInBufferAudio.position(0);
					tempmFrame =(TSourceFrame)StreamParser.GetOneAudioFrame(pInBufferAudio);
					ret=tempmFrame.iLen;
					Log.d("GetOneAudioFrame", "GetOneAudioFrame length:"+ret);
					if(ret!=0){
						if(pInBufferAudio==null){
							return;
						}
						pInBufferAudio.position(0);
						mFrame =new TSourceFrame();
						mFrame.iData = new byte[ret];
						if(pInBufferAudio==null){
							return;
						}
						pInBufferAudio.get(mFrame.iData,0,ret);
						mFrame.iPTS=tempmFrame.iPTS;
						mFrame.iLen=ret;
						mFrame.Framekind=tempmFrame.Framekind;
						mFrame.EncodeType=tempmFrame.EncodeType;
						playercore.mPacketaudio.enQueue(mFrame);
					}else{
						break;
					}
				}
				
				//获取报警信息
				while(ThreadisTrue){
					// Alarms are read until the parser returns null; each one is stamped with this
					// source's address and port and logged.
					tempAlarmFrame =(TAlarmFrame)StreamParser.GetOneAlarm();
					if(tempAlarmFrame==null){
						break;
					}else{
						tempAlarmFrame.Address=Address;
						tempAlarmFrame.Port=Port;
						Log.d("发生报警...", "报警时间：" + tempAlarmFrame.month + "-" + tempAlarmFrame.day
								+ "-" + tempAlarmFrame.year + "报警类型:" + tempAlarmFrame.nAlarmType+"报警通道:"+tempAlarmFrame.Channel);
					}
				}
				
				checkconnection++;
				Thread.sleep(35);
			}//线程循环
		} catch (Exception e) {
			e.printStackTrace();
			SetSourceState(-11);
		}
	}
	/**
	 * Set by the constructor and passed to every AllStreamParser that Play creates.
	 */
	public int StreamParserType=0;//解析库类型
	
	public void SetDvrInfo(String tempAdrress,int tempPort,String tempUsername,String tempPassword,int tmpMediaStreamType){
		Address=tempAdrress;
		Port=tempPort;
		Username=tempUsername;
		Password=tempPassword;
		MediaStreamType=tmpMediaStreamType;
		Address=Address.replaceAll("http://", ""); 
		Log.e("Address is:", Address);
	}
	
	public void SetCurChanel(int tempCurChanelIndex){
		CurChanelIndex=tempCurChanelIndex;
	}
	
	/**
	 * A thread failure (-11) wins over the parser status until SetSourceState changes it (Stop
	 * sets 2). Otherwise a live parser's status wins, and CurStatu shows only when there is no
	 * parser.
	 */
	public int GetSourceState(){
		if(CurStatu==-11){//取流线程产生异常
			return CurStatu;
		}
		
		if(StreamParser!=null){
			return StreamParser.GetStatus();
		}
		return CurStatu;
	}
	
	public void SetSourceState(int tempStatu){
		CurStatu=tempStatu;
	}
	
    /**
     * Sets SourceThreadisExit back to true both on normal return and on InterruptedException,
     * which lets a waiting Stop proceed.
     */
    public Runnable doReciveThreadProcessing = new Runnable() {
		@Override
		public void run() {
			try {
				SourceThreadisExit=false;
				ReciveThreadProcessing();
				SourceThreadisExit=true;
			} catch (InterruptedException e) {
				e.printStackTrace();
				SourceThreadisExit=true;
			}
		}
	};
	
	/**
	 * Splits "host:port/resource" at the first ':' and the first '/'. "host:554/live" gives host,
	 * 554 and "/live"; with no port the port is 80, and with no '/' the resource is "/".
	 */
	protected static class URLParser {
		 
        int port;
        
        String addr;
        
        String res;
        
        boolean lock = false;
        
        // rtsp://***.***.***.***:port/***
        public URLParser (String url) {
                int i = url.indexOf(':'); // port
                int i2 = url.indexOf('/'); // resource
                
                if (i == -1) {                	
                        port = 80;
                        if (i2 == -1) {                               
                                res = "/";
                                addr = url;
                        } else {
                                res = url.substring(i2);
                                addr = url.substring(0, i2);
                        }
                } else {
                        addr = url.substring(0, i);
                        
                        ++i;
                        if (i2 == -1) {
                                port = Integer.parseInt (url.substring(i));
                                res = "/";
                        } else {
                                port = Integer.parseInt(url.substring(i, i2));
                                res = url.substring(i2);
                        }
                }
         
        }

        public String getAddress() {
                return addr;
        }
        
        public String getResource() {
                return res;
        }
        public int getPort() {
                return port;
        }
	}


	@Override
	public void GetCurrentVideoFrame() {
		
	}


	@Override
	public void Pause() {
		if(StreamParser!=null){
			StreamParser.Pause();
		}
	}


	@Override
	public void Resume() {
		if(StreamParser!=null){
			StreamParser.Resume();
		}
	}


	@Override
	public int GetFileAllTime() {
		return 0;
	}


	@Override
	public boolean InitParam(String tempPlayUrl, int tempStreamType,
			PlayerCore obj) {
		Address=tempPlayUrl;
		StreamType=tempStreamType;
		playercore=obj;
		return false;
	}


	@Override
	public boolean SeekFilePos(int SeekTime, int SeekType) {
		return false;
	}


	@Override
	public void Source_GetCurrentVideoFrame() {
		
	}
}
