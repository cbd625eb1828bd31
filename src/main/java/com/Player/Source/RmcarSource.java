package com.Player.Source;

import android.util.Log;

import com.Player.Core.PlayerCore;
import com.stream.RmcarStreamParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class RmcarSource implements SourceInterface {
	/**
	 * Replaced on every Play and set back to null by CloseConn.
	 */
	private Socket socket = null;
	private DataOutputStream dos = null;
	public int videoFormatHeight;
	public int videoFormatWidth;
	public boolean SocketIserr = false;
	/**
	 * Counts consecutive polls that found no bytes; any received data resets it to zero.
	 */
	public int checkconnection = 0;
	/**
	 * A Thread can be started only once, so the constructor and InitParam each build a fresh one
	 * that Play later starts.
	 */
	public Thread DataRecivethread = null;
	public int CurChanelIndex = 0;
	public int ChanelToalNum = 8;
	public PlayerCore playercore;
	/**
	 * Starts at 4. Play sets 4, 5 or 3, the receive loop sets 1, -10 or -11, and Stop sets 2.
	 */
	public int CurStatu = 4;
	private RmcarStreamParser StreamParser = null;
	private DataInputStream dis;
	
	
	/**
	 * Scratch buffer that GetOneFrame fills with one frame; it is reused for every frame, so its
	 * position is reset before each fill and each copy.
	 */
	public ByteBuffer pInBuffer264=ByteBuffer.allocate(64*1024);
	public ByteBuffer pInBufferAudio=ByteBuffer.allocate(1024);

	/**
	 * Values for the header's m_Type field; LoginRequest, AskSingleCam and AskProxy head the three
	 * connect-time requests.
	 */
	public static final int LoginRequest 			= 0x0001;
	public static final int	ReturnLogin 			= 0x0002;
	public static final int ChannelRequest			= 0x0002;

	public static final int	DVR_Data				= 0x0010;
	public static final int	AskLogin				= 0x0001;
	public static final int	AskSingleCam			= 0x0005;
	public static final int	AskProxy			    = 0x5015;
	public static final int	ReturnSingleCam			= 0x0006;

	/**
	 * PTZ message types; getPtzData picks one of these by the incoming command code.
	 */
	public static final int ConJJSub 				= 0x2011;
	public static final int ConJJAdd 				= 0x2010;
	public static final int ConGQSub 				= 0x2013;
	public static final int ConGQAdd 				= 0x2012;	
	public static final int ConBSSub 				= 0x2015;
	public static final int ConBSAdd 				= 0x2014;
	public static final int ConYunTaiUp 			= 0x2020;
	public static final int ConYunTaiDown 			= 0x2021;
	public static final int ConYunTaiLeft	 		= 0x2022;
	public static final int ConYunTaiRight 			= 0x2023;
	public static final int ConYunTaiLeftUp 		= 0x2024;
	public static final int ConYunTaiRightUp 		= 0x2025;		
	public static final int ConYunTaiLeftDown 		= 0x2026;
	public static final int ConYunTaiRightDown 		= 0x2027;		
	public static final int ConYunTaiAuto 			= 0x2028;
	public static final int ConYunTaiStop			= 0x202b;
	
	
	/**
	 * Filled from the URL by Play; SetPtz reads currentChannelID, so PTZ only works after a Play
	 * that parsed the URL.
	 */
	private String currentIP;
	private String currentPort;
	private String currentDeviceID;
	private String currentDeviceName;
	private String currentChannelID;

	private String PlayUrl;

	/**
	 * Thread body; an InterruptedException from the loop's sleeps is only printed and the thread
	 * ends.
	 */
	public Runnable doReciveThreadProcessing = new Runnable() {
		public void run() {
			try {
				ReciveThreadProcessing();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Creates the receive thread without starting it; Play starts it once the requests are sent.
	 */
	public RmcarSource() {
		DataRecivethread = new Thread(null, doReciveThreadProcessing,
				"ReciveThread");
		DataRecivethread.setPriority(Thread.NORM_PRIORITY);
	}
	/**
	 * Runs until the run flag clears or an exception occurs: it reads whatever bytes are ready,
	 * passes them to the parser, then asks for frames until none is complete, so one read can
	 * produce zero or several frames.
	 */
	public void ReciveThreadProcessing() throws InterruptedException {
		try {
			byte[] data;
			boolean tag=true;
			int i = playercore.mQueue.size - playercore.mQueue.length();
			while (tag && playercore.ThreadisTrue) {
				// available() reports bytes readable without blocking, so an empty array means
				// nothing has arrived and the loop counts an idle poll instead of waiting on read.
				data = new byte[dis.available()];
				if (data.length > 0) {
					dis.read(data);
					checkconnection = 0;
					// The bytes are wrapped in a new buffer rewound to 0 so the parser reads them
					// from the start.
					ByteBuffer pInBuffer=ByteBuffer.allocate(data.length);
					pInBuffer.put(data, 0,data.length);
					((Buffer) pInBuffer).position(0);
					StreamParser.InputData(pInBuffer);
					// GetOneFrame returns the length of the frame it wrote into pInBuffer264, or 0
					// when no complete frame is buffered yet, which ends the drain.
					while(true)
					{
						((Buffer) pInBuffer264).position(0);
						int ret=StreamParser.GetOneFrame(pInBuffer264);
						if(ret==0)
							break;
						
						((Buffer) pInBuffer264).position(0);
						// Every frame gets the same iPTS of 25 and Framekind of 1.
						TSourceFrame mFrame  = new TSourceFrame();
						mFrame.iData = new byte[ret];
						pInBuffer264.get(mFrame.iData,0,ret);
						mFrame.iLen = ret;
						mFrame.iPTS = 25; 
						mFrame.Framekind = 1;

						// Waits in 20 ms steps while the queue holds 150 or more packets, so a
						// slow consumer throttles reading; if the run flag clears meanwhile, the
						// wait ends and this frame is still enqueued.
						while (playercore.mPacket.size() >= 150 && playercore.ThreadisTrue) {
							Thread.sleep(20);
						}
						playercore.mPacket.enQueue(mFrame);
						SetSourceState(1);

					}
				}else{
					// With the 30 ms sleep per poll, 300 empty polls means about 9 seconds without
					// data before state -10; the counter then restarts, so the state is set again
					// after each further 300 idle polls.
					checkconnection += 1;
					if (checkconnection >= 300) {
						SetSourceState(-10);
						checkconnection = 0;
					}
				}
				Thread.sleep(30);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SetSourceState(-11);
		}
	}

	public void SetCurChanel(int tempCurChanelIndex) {

	}

	/**
	 * Builds a PTZ packet for the channel taken from the URL and writes it on the open socket;
	 * before Play, a null channel ID or stream throws here and is only printed.
	 */
	public void SetPtz(byte PtzCmd) {
		try {
			final byte[] message = getPtzData(PtzCmd,Integer.parseInt(currentChannelID));
			Log.d("TCP", "send PtzData");
			dos.write(message, 0, message.length);
			dos.flush();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public int Source_GetChanelnum() {
		return 0;
	}

	/**
	 * Must precede Play, since Play reads PlayUrl and the receive thread reads playercore; it
	 * always returns false.
	 */
	public boolean InitParam(String tempPlayUrl, int tempStreamType,
			PlayerCore obj) {
		PlayUrl = tempPlayUrl;
		playercore = obj;
		
		DataRecivethread = new Thread(null, doReciveThreadProcessing,
				"ReciveThread");
		DataRecivethread.setPriority(Thread.NORM_PRIORITY);	
		return false;
	}

	public boolean Play() {
		try {
			if(PlayUrl.indexOf("rmsp://")>=0)
			{
				String[] SplitResult = PlayUrl.substring(7).split(":");
				currentIP =SplitResult[0];		
				currentPort = SplitResult[1];	
				currentDeviceID = SplitResult[2]+":"+SplitResult[3];					
				currentDeviceName = SplitResult[3];	
				currentChannelID = SplitResult[6];
				// Any parser left from an earlier Play is cleaned up before a new one is made, so
				// no old buffered bytes mix into the new stream.
				if(StreamParser!=null)
				{
					StreamParser.Cleanup();
					StreamParser=null;
				}
				StreamParser=new RmcarStreamParser();

				Log.d("TCP", "connecting......"+PlayUrl);
				SetSourceState(4);
				if (socket != null) socket.close();
				socket = new Socket();
				Log.d("TCP", "connecten!!!!");
				// Connect waits up to 20000 ms before throwing, which lands in the catch below.
				socket.connect(new InetSocketAddress(currentIP,
						Integer.parseInt(currentPort)), 20000);
				dos = new DataOutputStream(socket.getOutputStream());
				dis = new DataInputStream(socket.getInputStream());
				Thread.sleep(500);
				// Requests go out in the order proxy, login, single camera, and the receive thread
				// starts only after all three, so its first reads are the device's replies to
				// them.
				byte[] message = getAskProxy( currentDeviceName, currentDeviceID);
				Log.d("TCP", "send getAskProxy");
				int len = message.length;
				dos.write(message, 0, len);
				dos.flush();

				//生成登陆命令
				message = getRmcarLoginRequest();
				Log.d("TCP", "send LoginRequest");
				len = message.length;
				dos.write(message, 0, len);
				dos.flush();
				
				//生产打开直播命令
				message = getAskSingleCam(Integer.parseInt(currentChannelID));
				Log.d("TCP", "send AskSingleCam");
				len = message.length;
				dos.write(message, 0, len);
				dos.flush();

				
				// Starting the thread a second time without a new InitParam throws, which the
				// catch turns into state 3.
				DataRecivethread.start();
				SetSourceState(5);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			CloseConn();
			SetSourceState(3);
			return false;
		}
		return true;
	}

	public void Source_GetCurrentVideoFrame() {

	}

	public int SeekFilePos(int SeekTime) {
		return 0;

	}

	public int GetFileAllTime(){
		return 0;
	}
	
	public void Pause() {
	

	}

	public void Resume() {
		
	}

	/**
	 * Synchronized so concurrent Stop calls run one after another. Clearing the flag lets the
	 * receive loop exit within about one 30 ms poll, since it never blocks on read; join returns
	 * at once if the thread was never started.
	 */
	public synchronized void Stop() {
		try {
			playercore.ThreadisTrue = false;
			DataRecivethread.join(); // 接收线程退出后再置停止状态、关连接、释放解析器
			SetSourceState(2);
			Thread.sleep(100);
			Log.d("TCP", "disconnect");
			CloseConn();
			checkconnection = 0;
			if(StreamParser!=null)
			{
				StreamParser.Cleanup();
				StreamParser=null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Only a connected socket is shut down in both directions and closed; the reference is nulled
	 * either way, and the run flag is cleared first so the receive loop stops too.
	 */
	private void CloseConn() {
		try {
			playercore.ThreadisTrue = false;
			if (socket != null) {
				try {
					if (socket.isConnected()) {
						socket.shutdownInput();
						socket.shutdownOutput();
						socket.close();
					}

				} catch (final IOException e) {
					e.printStackTrace();
				}
				socket = null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public int GetSourceState() {
		return CurStatu;
	}

	public void SetSourceState(int tempStatu) {
		CurStatu = tempStatu;

	}

	/**
	 * Builds the live-view request for one channel: 68 bytes is the 12-byte header plus seven
	 * fields of 4-byte length and 4-byte value (12 + 7 × 8). On a caught exception it prints the
	 * message and returns null, which makes Play's length access throw into its own catch.
	 */
	public byte[] getAskSingleCam(int chanelid) {
		ByteArrayOutputStream byte_Out;
		DataOutputStream data_Out;
		byte[] bypPacket = null;
		try {
			byte_Out = new ByteArrayOutputStream();
			data_Out = new DataOutputStream(byte_Out);
			_PACKHEAD PacketHeader = new _PACKHEAD();
			AskSingleCam askSingleCam = new AskSingleCam();

			PacketHeader.m_Length = 68;
			PacketHeader.m_Type = AskSingleCam;
			PacketHeader.m_SubType = 778977;

			askSingleCam.device_chanel.length = 4; 
			askSingleCam.device_chanel.value = chanelid; 
			askSingleCam.data_type.length = 4;
			askSingleCam.data_type.value = 121;
			askSingleCam.videorate.length = 4;
			askSingleCam.videorate.value = 0;
			askSingleCam.videoframe.length = 4; 
			askSingleCam.videoframe.value = 0;
			askSingleCam.nouse.length = 4; 
			askSingleCam.nouse.value = 0;
			askSingleCam.network_type.length = 4; 
			askSingleCam.network_type.value = 0;
			askSingleCam.network_proxy.length = 4; 
			askSingleCam.network_proxy.value = 0;

			data_Out.write(LittleEndian(PacketHeader.m_Length));
			data_Out.write(LittleEndian(PacketHeader.m_Type));
			data_Out.write(LittleEndian(PacketHeader.m_SubType));

			data_Out.write(LittleEndian(askSingleCam.device_chanel.length));
			data_Out.write(LittleEndian(askSingleCam.device_chanel.value));

			data_Out.write(LittleEndian(askSingleCam.data_type.length));
			data_Out.write(LittleEndian(askSingleCam.data_type.value));

			data_Out.write(LittleEndian(askSingleCam.videorate.length));
			data_Out.write(LittleEndian(askSingleCam.videorate.value));

			data_Out.write(LittleEndian(askSingleCam.videoframe.length));
			data_Out.write(LittleEndian(askSingleCam.videoframe.value));

			data_Out.write(LittleEndian(askSingleCam.nouse.length));
			data_Out.write(LittleEndian(askSingleCam.nouse.value));

			data_Out.write(LittleEndian(askSingleCam.network_type.length));
			data_Out.write(LittleEndian(askSingleCam.network_type.value));

			data_Out.write(LittleEndian(askSingleCam.network_proxy.length));
			data_Out.write(LittleEndian(askSingleCam.network_proxy.value));

			bypPacket = byte_Out.toByteArray();
		} catch (final IndexOutOfBoundsException e) {
			System.err.println(e.getMessage());
		} catch (final ArrayStoreException e) {
			System.err.println(e.getMessage());
		} catch (final NullPointerException e) {
			System.err.println(e.getMessage());
		} catch (final IOException e) {
			System.err.println(e.getMessage());
		}
		return bypPacket;

	}
	
	/**
	 * m_Length 100 is 12 + three 20-byte strings with their length words (3 × 24) + two ints with
	 * theirs (2 × 8). Strings use the platform default charset and are zero-padded to 20 bytes; a
	 * longer name or ID overflows the arraycopy, which is caught and yields null.
	 */
	public byte[] getAskProxy(String Devicename, String DeviceID) {
		ByteArrayOutputStream byte_Out;
		DataOutputStream data_Out;
		byte[] bypPacket = null;
		try {
			byte_Out = new ByteArrayOutputStream();
			data_Out = new DataOutputStream(byte_Out);
			AskProxy askProxyPacket = new AskProxy();
			_PACKHEAD PacketHeader = new _PACKHEAD();
			PacketHeader.m_Length = 100;
			PacketHeader.m_Type = AskProxy;
			PacketHeader.m_SubType = 778977;


			byte[] deviceaddress = DeviceID.getBytes();
			byte[] devicename = Devicename.getBytes();


			askProxyPacket.device_address.length = 20; // 20
			askProxyPacket.device_address.value = new byte[20]; 
			Arrays.fill(askProxyPacket.device_address.value, Byte.parseByte("0"));
			System.arraycopy(deviceaddress,0, askProxyPacket.device_address.value, 0, deviceaddress.length);

			askProxyPacket.device_port.length = 4; // 4
			askProxyPacket.device_port.value = 0; // 0
			askProxyPacket.device_name.length = 20; // 20
			askProxyPacket.device_name.value = new byte[20]; 
			Arrays.fill(askProxyPacket.device_name.value,Byte.parseByte("0"));
			System.arraycopy(devicename, 0,askProxyPacket.device_name.value, 0, devicename.length);

			askProxyPacket.device_chanel.length = 4; // 4
			askProxyPacket.device_chanel.value = 0; // 0
			askProxyPacket.device_chanel_name.length = 20; // 20
			askProxyPacket.device_chanel_name.value = new byte[20]; 
			Arrays.fill(askProxyPacket.device_chanel_name.value, Byte.parseByte("0"));

	

			data_Out.write(LittleEndian(PacketHeader.m_Length));
			data_Out.write(LittleEndian(PacketHeader.m_Type));
			data_Out.write(LittleEndian(PacketHeader.m_SubType));

			data_Out.write(LittleEndian(askProxyPacket.device_address.length));
			data_Out.write(askProxyPacket.device_address.value);

			data_Out.write(LittleEndian(askProxyPacket.device_port.length));
			data_Out.write(LittleEndian(askProxyPacket.device_port.value));

			data_Out.write(LittleEndian(askProxyPacket.device_name.length));
			data_Out.write(askProxyPacket.device_name.value);

			data_Out.write(LittleEndian(askProxyPacket.device_chanel.length));
			data_Out.write(LittleEndian(askProxyPacket.device_chanel.value));

			data_Out.write(LittleEndian(askProxyPacket.device_chanel_name.length));
			data_Out.write(askProxyPacket.device_chanel_name.value);

			bypPacket = byte_Out.toByteArray();
		} catch (final IndexOutOfBoundsException e) {
			System.err.println(e.getMessage());
		} catch (final ArrayStoreException e) {
			System.err.println(e.getMessage());
		} catch (final NullPointerException e) {
			System.err.println(e.getMessage());
		} catch (final IOException e) {
			System.err.println(e.getMessage());
		}
		return bypPacket;

	}
	/**
	 * m_Length 92 is the 12-byte header + three length-prefixed 20-byte blocks (3 × 24) + one
	 * length-prefixed int (8). User and password are fixed strings copied into zeroed arrays;
	 * user_flag stays all zeros.
	 */
	public byte[] getRmcarLoginRequest() {
		ByteArrayOutputStream byte_Out;
		DataOutputStream data_Out;
		byte[] bypPacket = null;
		try {
			byte_Out = new ByteArrayOutputStream();
			data_Out = new DataOutputStream(byte_Out);
			_PACKHEAD PacketHeaderlogin = new _PACKHEAD();
			PacketHeaderlogin.m_Length = 92;
			PacketHeaderlogin.m_Type = LoginRequest;
			PacketHeaderlogin.m_SubType = 778977;
			AskLogin askLoginPacket = new AskLogin();

			Arrays.fill(askLoginPacket.login_user.value, Byte.parseByte("0"));
			Arrays.fill(askLoginPacket.login_password.value, Byte.parseByte("0"));
			Arrays.fill(askLoginPacket.user_flag.value, Byte.parseByte("0"));
			
			byte[] bt_name_temp = "admin".getBytes();
			byte[] bt_pass_temp = "admin".getBytes();
			System.arraycopy(bt_name_temp, 0, askLoginPacket.login_user.value,0, bt_name_temp.length);
			System.arraycopy(bt_pass_temp, 0, askLoginPacket.login_password.value, 0,bt_pass_temp.length);
			askLoginPacket.login_user.length  = 20;
			askLoginPacket.login_password.length  = 20;
			askLoginPacket.user_flag.length  = 20;
			askLoginPacket.pre_flag.length  = 4;
			askLoginPacket.pre_flag.value = 0;
			
			data_Out.write(LittleEndian(PacketHeaderlogin.m_Length));
			data_Out.write(LittleEndian(PacketHeaderlogin.m_Type));
			data_Out.write(LittleEndian(PacketHeaderlogin.m_SubType));
			
			data_Out.write(LittleEndian(askLoginPacket.login_user.length));
			data_Out.write(askLoginPacket.login_user.value);
			data_Out.write(LittleEndian(askLoginPacket.login_password.length));
			data_Out.write(askLoginPacket.login_password.value);
			data_Out.write(LittleEndian(askLoginPacket.user_flag.length));
			data_Out.write(askLoginPacket.user_flag.value);
			data_Out.write(LittleEndian(askLoginPacket.pre_flag.length));
			data_Out.write(LittleEndian(askLoginPacket.pre_flag.value));
			
			
			bypPacket = byte_Out.toByteArray();
		} catch (final IndexOutOfBoundsException e) {
			System.err.println(e.getMessage());
		} catch (final ArrayStoreException e) {
			System.err.println(e.getMessage());
		} catch (final NullPointerException e) {
			System.err.println(e.getMessage());
		} catch (final IOException e) {
			System.err.println(e.getMessage());
		}
		return bypPacket;

	}
	/**
	 * Maps a command code to a header type: 9 to 12 are up, down, left and right, 5 and 6 BS add
	 * and sub, 7 and 8 JJ add and sub, 13 and 14 GQ add and sub, 0 stop. Other codes leave m_Type
	 * unset. 28 bytes is the header plus two length-prefixed ints (12 + 8 + 8).
	 */
	public byte[] getPtzData(int Ptzcmd ,int channel) {
		ByteArrayOutputStream byte_Out;
		DataOutputStream data_Out;
		byte[] bypPacket = null;
		try {
			byte_Out = new ByteArrayOutputStream();
			data_Out = new DataOutputStream(byte_Out);
			_PACKHEAD PacketHeader = new _PACKHEAD();
			PacketHeader.m_Length = 28;
			PacketHeader.m_SubType = 778977;

			if(Ptzcmd==9)
			{
				PacketHeader.m_Type =ConYunTaiUp;
			}
			else if(Ptzcmd==10)
			{
				PacketHeader.m_Type =ConYunTaiDown;
			}
			else if(Ptzcmd==11)
			{
				PacketHeader.m_Type =ConYunTaiLeft;
			}			
			else if(Ptzcmd==12)
			{
				PacketHeader.m_Type =ConYunTaiRight;
			}
			else if(Ptzcmd==6)
			{
				PacketHeader.m_Type =ConBSSub;
			}
			else if(Ptzcmd==5)
			{
				PacketHeader.m_Type =ConBSAdd;
			}
			else if(Ptzcmd==7)
			{
				PacketHeader.m_Type =ConJJAdd;
			}
			else if(Ptzcmd==8)
			{
				PacketHeader.m_Type =ConJJSub;
			}
			else if(Ptzcmd==13)
			{
				PacketHeader.m_Type =ConGQAdd;
			}		
			else if(Ptzcmd==14)
			{
				PacketHeader.m_Type =ConGQSub;
			}	
			else if(Ptzcmd==0)
			{
				PacketHeader.m_Type =ConYunTaiStop;
			}
			
			RmPtzData myPtzData = new RmPtzData();
			myPtzData.device_chanel.length=4;
			myPtzData.device_chanel.value=channel;
			myPtzData.device_params.length=4;
			// Every PTZ packet carries the same parameter value of 100.
			myPtzData.device_params.value=100;
			
			data_Out.write(LittleEndian(PacketHeader.m_Length));
			data_Out.write(LittleEndian(PacketHeader.m_Type));
			data_Out.write(LittleEndian(PacketHeader.m_SubType));
			
			data_Out.write(LittleEndian(myPtzData.device_chanel.length));
			data_Out.write(LittleEndian(myPtzData.device_chanel.value));	
	
			data_Out.write(LittleEndian(myPtzData.device_params.length));
			data_Out.write(LittleEndian(myPtzData.device_params.value));
	

			bypPacket = byte_Out.toByteArray();
		} catch (final IndexOutOfBoundsException e) {
			System.err.println(e.getMessage());
		} catch (final ArrayStoreException e) {
			System.err.println(e.getMessage());
		} catch (final NullPointerException e) {
			System.err.println(e.getMessage());
		} catch (final IOException e) {
			System.err.println(e.getMessage());
		}

		return bypPacket;

	}
	// Encodes an int as four little-endian bytes
	private static byte[] LittleEndian(int input) {
		
		// Low byte first: 0x5015 becomes {0x15, 0x50, 0x00, 0x00}. The cast to byte keeps only the
		// low 8 bits, so the sign-extending shift on the top byte still gives the right value.
		byte[] value = {
				(byte) (input & 0xFF), 
				(byte) ((input & 0xFF00) >> 8),
				(byte) ((input & 0xFF0000) >> 16),
				(byte) ((input & 0xFF000000) >> 24) 
		};
		return value;
	}
	/**
	 * Body of a PTZ packet, channel then parameter, each written as a length word and a value.
	 */
	final class RmPtzData
	{
		RUIMINGINT device_chanel = new RUIMINGINT();
		RUIMINGINT device_params = new RUIMINGINT();
	};
	@Override
	public boolean SeekFilePos(int SeekTime,int SeekType) {
		return false;
	}
	@Override
	public int GetChanelnum() {
		return 0;
	}
	@Override
	public void GetCurrentVideoFrame() {
		
	}
	@Override
	public void SetPtz(int PtzCmd, int PtzData) {
		
	}
	/**
	 * The int is narrowed to a byte before lookup, so out-of-range codes wrap: 265 becomes 9 and
	 * moves the camera up; PtzData is ignored.
	 */
	@Override
	public void SetPtzEx(int PtzCmd, int PtzData) {
		SetPtz((byte) PtzCmd);
	}
}
