package com.Player.Source;

import android.util.Log;

import com.Player.Core.PlayerCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DsliveSource implements SourceInterface {
	/**
	 * The constructor hands this source to the demux; it builds every outgoing message.
	 */
	private DsliveSourceDemux mDemuxFilter=new DsliveSourceDemux();

	private Socket socket = null;
	private DataOutputStream dos = null;
	private DataInputStream dis = null;

	public boolean SocketIserr = false;
	public int checkconnection = 0;
	public Thread DataRecivethread = null;
	public int CurChanelIndex = 0; // 当前通道选择
	/**
	 * Fixed at 8 and returned unchanged by GetChanelnum.
	 */
	public int ChanelToalNum = 8; // 通道总个数
	/**
	 * Set to 4 while connecting, 5 once connected, 3 on a failed Play, -9 on a failed send, -10
	 * after a long silence, -11 on a thread error, and 2 by Stop.
	 */
	public int CurStatu = 4; // 当前状态
	public PlayerCore playercore;

	/**
	 * Selectors for Network_Send; any other value sends nothing.
	 */
	public final static int LoginRequest = 0x01;
	public final static int ChannelRequest = 0x02;

	/**
	 * Replaces the receive thread with a new unstarted one, so InitParam must come before each
	 * Play; Play with no URL throws, which sets state 3 and returns false.
	 */
	public  boolean InitParam(String tempPlayUrl,int tempStreamType,PlayerCore _obj ){
		PlayUrl=tempPlayUrl;
		playercore=_obj;
		DataRecivethread = new Thread(null, doReciveThreadProcessing,
				"ReciveThread");
		DataRecivethread
				.setPriority(Thread.NORM_PRIORITY);// 设置线程优先级为运行一般级别
		return true;
	}
	
	String currentIP;
	String currentPort;
	String currentDeviceID;
	String currentChannelID;

	public DsliveSource() {
		DataRecivethread = new Thread(null, doReciveThreadProcessing,
				"ReciveThread");
		DataRecivethread.setPriority(Thread.NORM_PRIORITY);// 设置线程优先级为运行一般级别
		mDemuxFilter.SetParam(this);
	}

	@Override
	public void Pause() {
		
	}

	@Override
	public void Resume() {
		
	}

	@Override
	public int GetFileAllTime() {
		return 0;
	}

	@Override
	public boolean SeekFilePos(int SeekTime,int SeekType) {
		return true;
	}

	private String PlayUrl;
	public synchronized boolean Play() {
		boolean returndata = true;

		try {
			Log.d("TCP", "connecting......");
			if (PlayUrl.indexOf("rtsp://") >= 0) {
				String temp = new String();
				temp = PlayUrl.substring(7);
				// rtsp://IP:端口:设备ID:x:x:通道ID
				String SplitResult[] = temp.split(":");
				currentIP = SplitResult[0];
				currentPort = SplitResult[1];
				currentDeviceID = SplitResult[2];
				currentChannelID = SplitResult[5];
				Log.d("TCP", "connecting......");
				this.SetSourceState(4);
				socket = new Socket();
				Log.d("TCP", "connecten!!!!");
				socket.connect(new InetSocketAddress(currentIP,
						Integer.parseInt(currentPort)), 10 * 1000);
				dos = new DataOutputStream(socket.getOutputStream());
				dis = new DataInputStream(socket.getInputStream());
				// The thread starts before the login is sent, so that the reply gets read.
				DataRecivethread.start();
				this.SetSourceState(5);
				Network_Send(LoginRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.SetSourceState(3);
			return false;
		}
		return returndata;
	}

	/**
	 * 向网络发送数据
	 * @param type 请求类型
	 */
	public void Network_Send(int type) {
		// A failed send or number parse sets state -9 instead of throwing.
		switch (type) {
		case LoginRequest:// 登录请求
			try {
				byte message[];
				message = mDemuxFilter.getLoginRequest();
				Log.d("TCP", "send LoginRequest");
				dos.write(message, 0, message.length);
				dos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				SetSourceState(-9);
			}
			break;
		case ChannelRequest:// 设备请求
			try {
				byte message[];
				int id = Integer.parseInt(currentDeviceID);
				// The channel is narrowed to a short, so 70000 becomes 4464.
				short chid =
					(short) Integer.parseInt(currentChannelID);

				message = mDemuxFilter.getDataRequest(id,chid);
				Log.d("TCP", "send ChannelRequest");
				if (message != null) {
					dos.write(message, 0, message.length);
					dos.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
				SetSourceState(-9);
			}
			break;

		default:
			break;
		}
	}

	
	/**
	 * 向网络发送Ptz命令
	 * @param cmdCode Ptz命令
	 */
	public void SetPtz(byte cmdCode) {
		try {
			byte message[];
			message = mDemuxFilter.GetObdetiaPtz(cmdCode,
					CurChanelIndex);
			if (message != null) {
				dos.write(message, 0, message.length);
				dos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			SetSourceState(-9);
		}
	}

	@Override
	public int GetChanelnum() {
		// 获取通道总个数
		return ChanelToalNum;
	}

	public void Stop() {
		try {
			this.SetSourceState(2);
			Thread.sleep(100);
			Log.d("TCP", "disconnect");
			CloseConn();
			checkconnection = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * playercore.ThreadisTrue is also the receive loop's run flag, so the loop ends on its next 30
	 * ms pass; the socket is closed once it has.
	 */
	private void CloseConn() {
		try {
			playercore.ThreadisTrue = false;
			DataRecivethread.join(); // 接收线程退出后再关连接
			try {
				if (socket != null && socket.isConnected()) {// 可能为空
					socket.shutdownInput();
					socket.shutdownOutput();
					socket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Closes a socket that never connected or whose shutdown threw; closing an already
			// closed socket has no effect.
			if (socket != null) socket.close();
			socket = null;
			dos = null;
			dis = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A read happens only when bytes are waiting and mQueue has more free space than the 8196-byte
	 * buffer, so one read never overfills it. The free space is counted again on each pass without
	 * a read. checkconnection counts 30 ms passes without a read.
	 * After 300 passes, about 9 s, state -10 is set and the count restarts.
	 */
	public void ReciveThreadProcessing() throws InterruptedException {
		try {
			int length;
			byte[] datacmdEx = null;
			boolean ret = true;

			// Free space left in mQueue; a read happens only while it exceeds the 8196-byte
			// buffer.
			int left = playercore.mQueue.size
					- playercore.mQueue.length();

			datacmdEx = new byte[8196];
			while (ret) {
				if (playercore.ThreadisTrue != true)
					break;
				if (dis.available() > 0
						&& left > datacmdEx.length) {
					// Because available() is positive, read returns at least one byte, so length
					// is never -1 here.
					length = dis.read(datacmdEx, 0, datacmdEx.length);
					Log.d("ReciveThreadProcessing", "data length:"
							+ length);

					playercore.mQueue
							.enqueue(datacmdEx, length);
					left = playercore.mQueue.size
							- playercore.mQueue.length();
					checkconnection = 0;
					// Signals the demux once new bytes are in the queue.
					mDemuxFilter.Notify();
				} else {
					left = playercore.mQueue.size - playercore.mQueue.length();
					++checkconnection;
					if (checkconnection >= 300) {
						this.SetSourceState(-10);
						checkconnection = 0;
					}
				}
				Thread.sleep(30);
			}
			datacmdEx = null;
		} catch (Exception e) {
			e.printStackTrace();
			SetSourceState(-11);
		}
	}

	public void SetCurChanel(int tempCurChanelIndex) {
		CurChanelIndex = tempCurChanelIndex;
	}

	@Override
	public int GetSourceState() {
		return CurStatu;
	}

	public void SetSourceState(int tempStatu) {
		CurStatu = tempStatu;
	}

	/**
	 * Unlike AllSource, this sets no exit flag; CloseConn waits with join instead.
	 */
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
	 * Same splitting rules as AllSource.URLParser; Play splits its URL itself and does not use
	 * this class.
	 */
	protected static class URLParser {

		int port;

		String addr;

		String res;

		boolean lock = false;

		// rtsp://***.***.***.***:port/***
		public URLParser(String url) {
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
					port = Integer.parseInt(url.substring(i));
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

	/**
	 * Reads the first four bytes as a little-endian int: {0x01,0x02,0x00,0x00} gives 0x0201 = 513.
	 * Fewer than four bytes throw.
	 */
	public static int ByteArrayToint(byte[] b) {
		int res = 0;
		for (int i = 3; i >= 0; i--) {
			res <<= 8;
			int temp = b[i] & 0xff;
			res |= temp;
		}
		return res;
	}

	@Override
	public void SetPtz(int PtzCmd, int PtzData) {
		
	}

	/**
	 * Only the low 8 bits of PtzCmd reach the device (0x101 becomes 1), and PtzData is dropped.
	 */
	@Override
	public void SetPtzEx(int PtzCmd, int PtzData) {
		SetPtz((byte) PtzCmd);
	}

	@Override
	public void GetCurrentVideoFrame() {
		
	}

	@Override
	public void Source_GetCurrentVideoFrame() {
		
	}
}
