/*
 * Plays a live stream from a networked video device over two TCP connections, one for commands and
 * one for video. Play reads the address from the URL, opens the command socket, starts the command
 * thread and sends a login. The command thread buffers the replies in playercore.mQueue and reads
 * 4-byte headers from it: an 0x45 reply leads to a device-info request, and an 0x46 reply carries
 * 84 bytes of device info. GetZSDeviceInfo opens the video socket on the reported data port and
 * starts the video thread, which turns the bytes into frames and puts them on playercore.mPacket.
 * Progress and failures are reported only as integer codes through SetSourceState.
 */
package com.Player.Source;

import android.util.Log;

import com.Player.Core.PlayerCore;
import com.stream.ZxStreamParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public class ZsxwSource implements SourceInterface 
{
	/**
	 * Builds the outgoing protocol messages; the constructor gives it a back-reference to this
	 * source.
	 */
	private ZsxwSourceDemux zsxwSourceDemux = new ZsxwSourceDemux();
	private static final int cmdLoginRequest    = 1;
	private static final int cmdChannelRequest  = 2;
	private DataOutputStream doscmd = null;
	private DataInputStream discmd = null;
	private DataOutputStream dosvideo = null;
	private DataInputStream disvideo = null;
	private ZxStreamParser StreamParser = null;	
	/**
	 * Shared 64 KiB scratch buffer that GetOneFrame fills from position 0; each frame is copied
	 * out into its own array before queuing, so the next call can overwrite it.
	 */
	public ByteBuffer pInBuffer264 = ByteBuffer.allocate(65536);
	public Socket socketcmd = null;
	public Socket socketvideo = null;
	public boolean SocketIserr=false;
	/**
	 * Idle counters: checkconnection counts empty video polls (limit 300, about 30 ms apart), and
	 * cmdcheckconnection counts command rounds with no data taken (limit 20, one second apart).
	 */
	public int checkconnection=0;
	public int cmdcheckconnection=0;
	public Thread dataRecivethread=null;
	public PlayerCore playercore;
	
	/**
	 * Counts one-second command rounds after login; a heartbeat ticket is sent when it reaches 5.
	 */
	public int HeartBeatIndex=0;
	
	public Thread videothread=null;
	public Thread cmdthread=null;
    
	//error codes
	private static byte ERR_LAN_RET				    = 0;
	private static byte ERR_INVALID_CMD 			= 1;
	private static byte ERR_NEED_WAITING	 	    = 2;
	private static byte ERR_OP_ERROR 				= 3;
	private static byte ERR_PLAY_DATA_END			= 4;
	private static byte ERR_PLAY_DISK_NULL 		    = 5;
	private static byte ERR_STARTCLIENT 		    = 8;
	private static byte ERR_INVALID_USER 		    = 9;
	
	public int CurChanelIndex=0;
	public int ChanelToalNum = 8;
	/**
	 * Status code set through SetSourceState; values written here include 4 and 5 while
	 * connecting, 1 when video arrives, 2 on stop, 3 if Play fails, -1 for ERR_INVALID_USER, -9 on
	 * errors, -10 on idle timeout and -11 if the video setup fails.
	 */
	private int CurStatu=0;
	
	/**
	 * Static, so all instances share it; set on the device-info reply and cleared by Source_Stop,
	 * and it controls the idle-counter reset and the heartbeat.
	 */
	static boolean    Ihavelogin = false;
	
	private String PlayUrl;
	
	public String Address=null;
	public int Port=0;
	public String Username=null;
	public String Password=null;
	
	public Runnable doVideoThreadProcessing = new Runnable() {
		public void run() {
			try {
				VideoThreadProcessing();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Polls the video socket without blocking and exits when ThreadisTrue is false, after 301
	 * empty polls in a row, or on any exception.
	 */
	public void  VideoThreadProcessing() throws InterruptedException{
		try{
			while(playercore.ThreadisTrue)
			{
				// available() gives the number of bytes readable now, so a zero-length array means
				// an idle poll instead of a blocking read.
				byte[] data = new byte[disvideo.available()];
				if (data.length > 0)
            	{
					disvideo.read(data,0,data.length);
					Log.d("Network", "video data length1111111111111:"+data.length);
            		checkconnection=0;
            		SetSourceState(1);
            		
    				ByteBuffer pInBuffer = ByteBuffer.allocate(data.length);
    				pInBuffer.put(data,0,data.length);
    				pInBuffer.position(0);
    				
    				// After the chunk is passed to the parser, the loop below drains frames until
    				// GetOneFrame returns 0.
    				StreamParser.InputData(pInBuffer);
    				
    				int ret = 0;
    				while(true)
    				{
    					pInBuffer264.position(0);
    					// A nonzero ret is the length of the frame written into pInBuffer264 from
    					// index 0.
    					ret = StreamParser.GetOneFrame(pInBuffer264);
    					if(ret == 0)
    					break;
    					
    					pInBuffer264.position(0);
    					TSourceFrame mFrame = new TSourceFrame();
					 	mFrame.iData=new byte[ret]; 
						pInBuffer264.get(mFrame.iData,0,ret);
					 	mFrame.iLen = ret;
					 	mFrame.iPTS = playercore.FrameRate;
					 	mFrame.Framekind = 1;
					 	// Back-pressure: the thread waits in 20 ms steps while 100 or more frames
					 	// are queued. If ThreadisTrue is cleared during the wait, the loop ends
					 	// and the frame is still enqueued.
					 	while(playercore.mPacket.size() >= 100 && playercore.ThreadisTrue)
						{
					 		Thread.sleep(20);
						}
						playercore.mPacket.enQueue(mFrame);
    				}
            	}
            	else
            	{
            		checkconnection++;
        			// For example, 301 consecutive empty polls set state -10, and the break ends
        			// the thread.
        			if(checkconnection > 300)
        			{
        				SetSourceState(-10);
        				checkconnection=0;
        				break;
        			}
            	}				
				
				data = null;
			
				Thread.sleep(30);
		    }
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one from the parser, sets state -9 and ends the video
			// thread.
			SetSourceState(-9);
		}
	}

	/**
	 * Only creates the two threads. The command thread is started by Play, and the video thread by
	 * GetZSDeviceInfo once the video socket is connected.
	 */
	public ZsxwSource()
	{	
		cmdthread = new Thread(null,doCmdThreadProcessing,"CmdThread");
		cmdthread.setPriority(4);
		videothread = new Thread(null,doVideoThreadProcessing,"VideoThread");	
		videothread.setPriority(Thread.NORM_PRIORITY);
		zsxwSourceDemux.SetParam(ZsxwSource.this);
	}

	public Runnable doCmdThreadProcessing = new Runnable() {
		public void run() {
			try {
				CmdThreadProcessing();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	};
	/**
	 * Reads command-socket bytes into mQueue once a second, takes 4-byte headers from it, and
	 * sends the heartbeat after login; any exception ends the thread without a state change.
	 */
	public void  CmdThreadProcessing() throws InterruptedException{
		try{
			int Needlen=0;
			// left is the free space in mQueue. A chunk is taken only if it is strictly smaller
			// than that; otherwise the round counts as idle.
			int left = playercore.mQueue.size - playercore.mQueue.length();
	        int Currentlength = 0;
			while(playercore.ThreadisTrue)
			{	
				byte[] datacmd = new byte[discmd.available()];	
	            if (datacmd.length > 0 && left > datacmd.length) {
	            	Log.d("CmdThreadProcessing", "datacmd length:"+datacmd.length);
	            	// Before login, arriving data does not reset the idle counter, but the counter
	            	// only rises in rounds where nothing is taken.
	            	if( Ihavelogin ){
	                    cmdcheckconnection=0;
	            	}
        				
	                discmd.read(datacmd);
	                playercore.mQueue.enqueue(datacmd);	
	                left = playercore.mQueue.size - playercore.mQueue.length();
	                
	                byte cmd;
	                
	                Currentlength = playercore.mQueue.length();
	                // Each pass takes one 4-byte header. A header whose first byte is neither 0x45
	                // nor 0x46 is used up and ignored.
	                while(Currentlength>=4 && playercore.ThreadisTrue)
	    			{
	    				byte[] bytes = new byte[4];
	    				for(int j=0; j<4; j++)
	    					bytes[j] = playercore.mQueue.dequeue();
	    				cmd = bytes[0];
	    				Log.d("CmdThreadProcessing", "cmd is:"+cmd);
	    				Log.d("CmdThreadProcessing", "MESourceControl.mQueue.length():"+playercore.mQueue.length());
	    				if ( cmd == (byte)0x45 )  //E
							{
								// Sub-command and error fields are read from the 4-byte header
								// just taken, at offsets 1 to 3. 0xFF at offset 2 marks an
								// error reply, and offset 3 holds its code.
								byte Scommand = bytes[1];
								if (Scommand == 1) {
									short Result = (short)((bytes[3]<< 8) |(bytes[2]&0xFF));
								}
								
								if ( bytes[2] == (byte)0xFF )
								{
									Log.e("CmdThreadProcessing", "Errocode is:"+bytes[3]);
									
									// ERR_INVALID_USER maps to state -1 and every other error code
									// to -9. The break leaves only the parse loop, so the thread
									// keeps polling.
									if (bytes[3] == ERR_INVALID_USER) 
									{
										SetSourceState(-1);
									} 
									else
									{
										SetSourceState(-9);
									}
									break;
								}
								// Four more bytes must follow the header. If they have not
								// arrived, GotoBack(4) puts the header back so a later round
								// parses it again; for example, with 6 bytes queued, taking the
								// header leaves 2, so it is rewound.
								Needlen = 4;
								if (Needlen > playercore.mQueue.length()) 
								{
									playercore.mQueue.GotoBack(4);
									break;
								}
								playercore.mQueue.dequeue(4);
								// The 4 bytes after the header are discarded, and Func 3 requests
								// device info on the command socket.
								Network_Send(3,(short)CurChanelIndex);
							}
							else if ( cmd == (byte)0x46 )  //F
							{
								Needlen = 80;
	
								if (Needlen > playercore.mQueue.length()) 
								{
									playercore.mQueue.GotoBack(4);
									Log.e("CmdThreadProcessing", "Needlen>MESourceControl.mQueue.length()");
									break;
								}
								
								// The header is rewound so that dequeue(84) returns header plus
								// 80-byte body; GetZSDeviceInfo checks b[0] and b[1] of that
								// array.
								playercore.mQueue.GotoBack(4);
								ByteArrayOutputStream out = new ByteArrayOutputStream();
								bytes = playercore.mQueue.dequeue(84);
								out.write(bytes);
								bytes = out.toByteArray();
								Log.d("TCP", "GetZSDeviceInfo....");  
								
								// Set before the reply is parsed, so the heartbeat and the idle
								// reset start even if the parse or the video connect fails.
								Ihavelogin=true;
								GetZSDeviceInfo(bytes);
							}
	    				Currentlength = playercore.mQueue.length();
	    				}
	                }
	                else{  
                		left = playercore.mQueue.size - playercore.mQueue.length();
                		cmdcheckconnection++;
            			Log.d("cmdcheckconnection", "cmdcheckconnection:"+cmdcheckconnection);
            			// A 21st idle round in a row sets state -10 and ends the command thread.
            			if(cmdcheckconnection > 20){
            				SetSourceState(-10);
            				cmdcheckconnection=0;
            				break;
            			}
	                }
				
				
				
				datacmd = null;
				Thread.sleep(1000);
				if(Ihavelogin==true){
					
					int messageLen=0;
					byte[] message=null; 
					
					// Trace: the index goes 1 to 5 over the first five rounds after login, the
					// ticket is sent in round six, and the index resets to 0 and then becomes 1,
					// so later tickets follow every fifth round.
					if(HeartBeatIndex>=5){
						if(socketcmd!=null&&socketcmd.isConnected()==true){
							message=zsxwSourceDemux.DoSendTicket();
							Log.d("TCP", "send DoSendTicket");
							messageLen=message.length;
							doscmd.write(message,0,messageLen);
							doscmd.flush();
						}
						HeartBeatIndex=0;
					}
					HeartBeatIndex++;
				}
		    }
		
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the 84-byte device-info reply into fields, then connects the video socket and starts
	 * streaming; the offsets below are counted from the start of the header.
	 */
	public void GetZSDeviceInfo(byte[] b){
		int messageLen=0;
		byte[] message=null; 
		
		byte[] Int=new byte[4];
		ZS_cmsDvrSysInfo_tag cmdRespDvrInfo;
		cmdRespDvrInfo=new ZS_cmsDvrSysInfo_tag();
		
		int index=0;
		
		// Only a reply whose header starts 0x46, 0x03 is read.
		if(b[0] == 0x46  && b[1] == 0x03){
			for(index=4;index<8;index++) Int[index-4] = b[index];
		    cmdRespDvrInfo.Version =  ByteArrayToint(Int);
		    for(index=8;index<12;index++)  Int[index-8] = b[index];
		    cmdRespDvrInfo.Builddate =  ByteArrayToint(Int);
		    for(index=12;index<16;index++) Int[index-12] = b[index];
		    cmdRespDvrInfo.HostId=   ByteArrayToint(Int);
		    for(index=16;index<20;index++) Int[index-16] = b[index];
		    cmdRespDvrInfo.Flag = ByteArrayToint(Int);
		    for(index=20;index<24;index++) Int[index-20] = b[index];
		    cmdRespDvrInfo.MenuVersion = ByteArrayToint(Int);
		    
		    // 16-bit little-endian: the odd byte is the high byte and the even byte is masked as
		    // the low byte. For example, b[26]=0x90 and b[27]=0x1F give 0x1F90 = 8080.
		    cmdRespDvrInfo.DataPortOld = (short)((b[25]<< 8 )|(b[24]&0xFF));
		    cmdRespDvrInfo.DataPort = (short)((b[27]<< 8 )|(b[26]&0xFF));
		    int port=cmdRespDvrInfo.DataPort;
		    System.out.println("get videoport is： " + port);
		    cmdRespDvrInfo.TalkPort = (short)((b[29]<< 8 )|(b[28]&0xFF));
		    cmdRespDvrInfo.HttpPort = (short)((b[31]<< 8 )|(b[30]&0xFF));
		    cmdRespDvrInfo.CpuType = (short)((b[33]<< 8 )|(b[32]&0xFF));
		    cmdRespDvrInfo.MemSize = (short)((b[35]<< 8 )|(b[34]&0xFF));
		   
		    cmdRespDvrInfo.DvrType = b[36];
		    cmdRespDvrInfo.ChanNum = b[37];
		    cmdRespDvrInfo.AudioNum = b[38];
		    
		    cmdRespDvrInfo.AlarmInNum = b[39];
		    cmdRespDvrInfo.AlarmOutNum = b[40];
		    cmdRespDvrInfo.DiskNum = b[41];
		    cmdRespDvrInfo.CardIdType = b[42];
		    cmdRespDvrInfo.PanelType =b[43];
		    cmdRespDvrInfo.TelConType = b[44];
		    cmdRespDvrInfo.BackBoardType = b[45];
		    
		    // The channel count comes from the single byte at offset 37.
		    ChanelToalNum=cmdRespDvrInfo.ChanNum;
		    
		    // 84 - 46 = 38, so an 84-byte reply fills reserve exactly.
		    byte[] reserve = new byte[38];
		    int length=b.length;
	
		    
		    for(index=46;index<length;index++) reserve[index-46] = b[index];
		    try
		    {	
		    	//start video
		    	socketvideo = new Socket();
		    	// Same host as the command socket, but on the DataPort from the reply, with a
		    	// 10-second timeout; this replaces the unconnected socket made in Play.
		    	socketvideo.connect(new InetSocketAddress(Address,port), 10000);
		    	
		    	dosvideo = new DataOutputStream(socketvideo.getOutputStream());
				disvideo = new DataInputStream(socketvideo.getInputStream());
				// Password must be numeric. A NumberFormatException is caught below and sets state
				// -11.
				message=zsxwSourceDemux.GetSeeVideo(Integer.parseInt(Password),CurChanelIndex);
				Log.d("TCP", "send SeeVideo....");  
				if(message!=null)
				{
					messageLen=message.length;
					dosvideo.write(message,0,messageLen);
					
					dosvideo.flush();
				}
				else
				{
					Log.d("TCP", "message is null!");  
					// Returns without starting the video thread and without changing the state.
					return;
				}
				
		    	videothread.start();
		    	System.out.println("get deviceinfo succ!");
		    }
		    catch (Exception e) {
		    	e.printStackTrace();
		    	SetSourceState(-11);
		    	System.out.println("get deviceinfo fail!");
		    }
		}	
		else{
			System.out.println("get deviceinfo fail!");
		}
	}
	
	@Override
	public synchronized boolean Play() 
	{
		try
		{
			Log.d("TCP", "connecting......");
			if (StreamParser != null) {
				StreamParser.Cleanup();
				StreamParser = null;
			}
			
			StreamParser = new ZxStreamParser();
			
			if(PlayUrl.indexOf("p2p://")>=0)
			{
				String URLinfo = new String();
				URLinfo = PlayUrl.substring(6);
				String[] SplitResult = URLinfo.split(":");				
				Address=SplitResult[0];
				if (SplitResult[1] != null) Port=Integer.parseInt(SplitResult[1]);
				if (SplitResult[3] != null) CurChanelIndex=Integer.parseInt(SplitResult[3]);
				Username=SplitResult[5];
				Password=SplitResult[6];		
			}	
			
			// Set before either thread starts so that their loops run.
			playercore.ThreadisTrue = true;
			SetSourceState(4);

			socketcmd = new Socket();
			// Creating the video socket here means CloseConn can call isConnected on it even if
			// the video socket was never connected.
			socketvideo = new Socket();
			socketcmd.connect(new InetSocketAddress(Address,Port), 10000);
			
			doscmd = new DataOutputStream(socketcmd.getOutputStream());
			discmd = new DataInputStream(socketcmd.getInputStream());
			
			Thread.sleep(500);
			
			// Started before the login is sent, so the thread is polling when the reply arrives.
			cmdthread.start();

			Log.d("TCP", "connecten!!!!");
			SetSourceState(5);

			Network_Send(cmdLoginRequest,(short)CurChanelIndex);
			return true;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			SetSourceState(3);
			return false;
		}
	}
	
	/**
	 * Func 1 sends the login on the command socket, Func 3 the device request on the command
	 * socket, and Func 4 the same request on the video socket. Other values send nothing, and any
	 * failure sets state -9.
	 */
	public void Network_Send(int Func,short DChannel )
	{
		try{
			int messageLen=0;
			byte[] message=null;
			
			switch(Func)
			{
			case cmdLoginRequest:
				//1 step login;
				message=zsxwSourceDemux.getLoginRequest(Integer.parseInt(Password));
				Log.d("TCP", "send LoginRequest");
				messageLen=message.length;
				doscmd.write(message,0,messageLen);
				doscmd.flush();	 
				break;
			case 3:
				{
					message=zsxwSourceDemux.GetZSDeviceRequest();
					Log.d("TCP", "send ChannelRequest");  
					if(message!=null)
					{
						messageLen=message.length;
						doscmd.write(message,0,messageLen);
						doscmd.flush();	
					}
				}
			    break;
			case 4:
				message=zsxwSourceDemux.GetZSDeviceRequest();
				Log.d("TCP", "send ChannelRequest");  
				if(message!=null)
				{
					messageLen=message.length;
					dosvideo.write(message,0,messageLen);
					dosvideo.flush();	
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			SetSourceState(-9);
		}
	}
	
	/**
	 * Sends a single-byte PTZ command for the current channel on the command socket; a failure
	 * sets state -9.
	 */
	public void SetPtz(int cmdCode)
	{	
		int messageLen=0;
		byte[] message=null; 
				
		try{
			message=zsxwSourceDemux.Getptzcontrol((byte)cmdCode,CurChanelIndex);
			if(message!=null)
			{
				messageLen = message.length;		
				doscmd.write(message,0,messageLen);
				doscmd.flush();  
			}
		} catch (Exception e) {
			e.printStackTrace();
			SetSourceState(-9);
		}
	}
	
	
	public int Source_GetChanelnum() 
	{
		return ChanelToalNum;
	}

	@Override
	public void Source_GetCurrentVideoFrame() 
	{
		
	}


	/**
	 * Clears the login flag first so no heartbeat is written during shutdown, then sets state 2,
	 * closes both sockets, resets the idle counters and resets the demux.
	 */
	public synchronized void Source_Stop() 
	{
		try{
			Ihavelogin=false;
			SetSourceState(2);							
			Thread.sleep(100);	
			Log.d("TCP", "disconnect");
			CloseConn();
			checkconnection=0;
			cmdcheckconnection=0;
			zsxwSourceDemux.cmsDemuxReset();		
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Each connected socket is half-closed in both directions and then closed. Both fields are
	 * nulled afterwards, and a null socket's exception is caught by the outer block.
	 */
	private synchronized void CloseConn() 
	{
		try{
			try {
				if(socketcmd.isConnected()==true )
				{

					socketcmd.shutdownInput();
					socketcmd.shutdownOutput();
					socketcmd.close();
				}
				if(socketvideo.isConnected()==true )
				{
					socketvideo.shutdownInput();
					socketvideo.shutdownOutput();
					socketvideo.close();		
				}
			
			} catch (IOException e) {
				e.printStackTrace();
			}
			socketcmd= null;
			socketvideo= null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void SetDvrInfo(String tempAdrress,int tempPort,String tempUsername,String tempPassword) 
	{
		Address=tempAdrress;
		Port=tempPort;
		Username=tempUsername;
		Password=tempPassword;
	}
	public void SetCurChanel(int tempCurChanelIndex) 
	{
		CurChanelIndex=tempCurChanelIndex;
	}
	
	public int GetSourceState(){
		return CurStatu;
	}

	@Override
	public void SetSourceState(int tempStatu) 
	{
		CurStatu=tempStatu;
	}

	@Override
	public boolean InitParam(String tempPlayUrl,int tempStreamType,PlayerCore _obj) 
	{
		PlayUrl = tempPlayUrl;
		playercore = _obj;
		return true;
	}
	    
	/**
	 * Little-endian read of b[0..3], building from b[3] down to b[0]. For example, {0x01, 0x02,
	 * 0x00, 0x00} gives 0x0201 = 513. Needs at least 4 bytes.
	 */
	public static int ByteArrayToint(byte[] b)  
	{  
	    int mask=0xff;  
	    int temp=0;  
	    int res=0;  
	    for(int i=3;i>=0;i--){  
	            res<<=8;  
	        temp=b[i]&mask;  
	        res|=temp;  
	    }  
	    return res;  
	}  
	
	@Override
	public boolean SeekFilePos(int SeekTime, int SeekType) {
		return false;
	}
	
	@Override
	public int GetFileAllTime() 
	{
		return 0;
	}
	
	@Override
	public void Pause() 
	{

	}
	
	@Override
	public void Resume() 
	{
	}

	@Override
	public void Stop() 
	{
		Source_Stop();
	}

	@Override
	public int GetChanelnum() 
	{
		return 0;
	}

	@Override
	public void GetCurrentVideoFrame() 
	{
	}

	@Override
	public void SetPtz(int PtzCmd, int PtzData) 
	{
	}

	/**
	 * Only the command code is forwarded, and PtzData is not used.
	 */
	@Override
	public void SetPtzEx(int PtzCmd, int PtzData) 
	{
		SetPtz(PtzCmd);
	}
	
	/**
	 * Splits "host[:port][/path]": "cam:8000/live" gives cam, 8000 and "/live", while "cam" gives
	 * cam, 80 and "/". The first colon is taken as the port separator.
	 */
	protected static class URLParser {
		
		int port;
		boolean lock=false;
		String res;
		String addr;
		
		public URLParser(String url) {
			int mColon  = url.indexOf(':');
			int mSlash = url.indexOf('/');
			
			if(mColon==-1) {
				port = 80;
				if(mSlash == -1) {
					res = "/";
					addr = url;
				} else {
					res = url.substring(mSlash);
					addr = url.substring(0,mSlash);
				}
			} else {
				addr = url.substring(0, mColon);
				if(mSlash == -1) {
					port = Integer.parseInt(url.substring(mColon+1));
					res = "/";
				} else {
					port = Integer.parseInt(url.substring(mColon+1, mSlash));
					res = url.substring(mSlash);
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
	
	/**
	 * Feeds a local file into the demux in 10 KiB chunks until read returns 0 or -1.
	 */
	public void test() throws Exception{
		
		File h264file = new File("/data/allnet.dat");
		try (InputStream h264stream = new FileInputStream(h264file)) {
			byte[] b=new byte[1024*10];
			int datalength = h264stream.read(b,0,1024*10);
			while(datalength > 0)
			{
				Log.e("test()", "datalength:"+datalength);
				zsxwSourceDemux.cmsDemuxDataWrite(b, datalength);
				datalength = h264stream.read(b,0,1024*10);
			}
			
		} catch (Exception e) {
				e.printStackTrace();
			}
	}

}
