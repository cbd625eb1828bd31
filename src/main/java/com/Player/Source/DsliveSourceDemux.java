/*
 * Builds the outgoing requests of a length-prefixed binary protocol and splits incoming packets
 * into player frames. Each request starts with a 4-byte big-endian length that counts the bytes
 * after it, followed by a command byte; multi-byte fields inside the body are little-endian.
 * SetParam must store the DsliveSource before Notify runs, because Notify and the static dealMedia
 * reach the receive queue, the source state and the frame queues through that one static
 * reference, which every instance shares. Notify cuts whole packets off the queue. It answers a
 * login response with a channel request or an error state, and passes channel payloads to
 * dealMedia, which queues audio and video frames.
 */
package com.Player.Source;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 解协议类
 * 
 * */
public class DsliveSourceDemux {

	public static final byte Logincmd = 1;
	public static final byte LoginReponsecmd = 2;
	public static final byte ChannelRequestcmd = 3;
	public static final byte ChannelResponsecmd = 4;
	public static final byte SendDataRequestcmd = 5;
	public static final byte SendDataResponsecmd = 6;
	public static final byte StopSendcmd = 7;
	public static final byte StopResponsecmd = 8;
	/**
	 * The TV turn codes reuse the values 11 and 12 of the PTZ request and response codes below.
	 */
	public static final byte TV_Turn_Requestcmd = 11;
	public static final byte TV_Turn_Responsecmd = 12;

	// 老版本协议
	public static final byte PTZRequestcmd = 11;
	public static final byte PTZResponsecmd = 12;

	// 为了兼容不同版本，新协议

	public static final byte PTZRequestcmdEx = 15;
	/**
	 * GetObdetiaPtz sends this command byte. It starts at 11, and Notify switches it to 15 when a
	 * login response reports a server version above 5.
	 */
	public int PTZActiveRequestCmd = PTZRequestcmd;

	public static final int CLIENTFLAG = 1;

	static DsliveSource mNetworkFilter = null;

	static boolean FormatInfoExist = false;
	static boolean IFrameExist = false;
	public static int count = 0;

	public static int SChannel = 0;
	public static int framerate = 5;

	public DsliveSourceDemux() {

	}

	/**
	 * Builds a 68-byte login frame: a length of 64, which is 1 command byte, a 30-byte user name,
	 * a 20-byte password, 1 client-flag byte, an 8-byte phone id and 4 zero bytes. Returns null if
	 * writing fails.
	 */
	public byte[] getLoginRequest() {
		byte[] bs = null;
		try {
			ByteArrayOutputStream byte_Out = new ByteArrayOutputStream();
			DataOutputStream data_Out = new DataOutputStream(byte_Out);
			data_Out.write(htonl(64));
			data_Out.write(Logincmd);
			byte[] userName = new byte[30];
			byte[] password = new byte[20];
			byte[] PHONEID = new byte[8];
			// Zero-filling pads the short fixed strings copied in below; PHONEID needs no fill
			// because a new byte array already holds zeros.
			Arrays.fill(userName, Byte.parseByte("0"));
			Arrays.fill(password, Byte.parseByte("0"));

			byte[] bt_name_temp = "guest".getBytes();
			byte[] bt_pass_temp = "guest".getBytes();
			byte[] bt_PHONEID = "android".getBytes();

			System.arraycopy(bt_name_temp, 0, userName, 0, bt_name_temp.length);
			System.arraycopy(bt_pass_temp, 0, password, 0, bt_pass_temp.length);
			System.arraycopy(bt_PHONEID, 0, PHONEID, 0, bt_PHONEID.length);

			data_Out.write(userName);
			data_Out.write(password);

			// DataOutputStream.write(int) writes only the low byte, so the flag takes exactly one
			// byte of the 64.
			data_Out.write(CLIENTFLAG);
			data_Out.write(PHONEID);
			data_Out.write(LittleEndian(0));
			bs = byte_Out.toByteArray();
		} catch (IndexOutOfBoundsException e) {
			System.err.println(e.getMessage());
		} catch (ArrayStoreException e) {
			System.err.println(e.getMessage());
		} catch (NullPointerException e) {
			System.err.println(e.getMessage());
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
		return bs;
	}

	/**
	 * Builds a channel request. Its length of 6 covers the command byte, the 4-byte little-endian
	 * device id and one channel byte, which keeps only the low 8 bits of ChannelIndex. Returns
	 * null if writing fails.
	 */
	public byte[] getDataRequest(int DeviceID, int ChannelIndex) {
		byte[] bs = null;
		try {
			ByteArrayOutputStream byte_Out = new ByteArrayOutputStream();

			DataOutputStream data_Out = new DataOutputStream(byte_Out);
			data_Out.write(htonl(6));
			data_Out.write(ChannelRequestcmd);
			data_Out.write(LittleEndian(DeviceID));
			data_Out.write(ChannelIndex);

			bs = byte_Out.toByteArray();
		} catch (IndexOutOfBoundsException e) {
			System.err.println(e.getMessage());
		} catch (ArrayStoreException e) {
			System.err.println(e.getMessage());
		} catch (NullPointerException e) {
			System.err.println(e.getMessage());
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
		return bs;
	}

	/**
	 * Builds a PTZ frame with length 9: the active command byte, Ptzcmd widened to a little-endian
	 * 4-byte int and 4 zero bytes. A negative byte is sign-extended, so -1 becomes FF FF FF FF.
	 */
	public byte[] GetObdetiaPtz(byte Ptzcmd, int DChannel) throws IOException {
		byte[] bs = null;
		try {
			ByteArrayOutputStream byte_Out = new ByteArrayOutputStream();
			DataOutputStream data_Out = new DataOutputStream(byte_Out);
			data_Out.write(htonl(9)); // 4个字节的[Length]字段
			data_Out.write(PTZActiveRequestCmd);
			data_Out.write(LittleEndian(Ptzcmd)); // 4个字节的PTZ命令
			data_Out.write(LittleEndian(0));
			bs = byte_Out.toByteArray();
		} catch (IndexOutOfBoundsException e) {
			System.err.println(e.getMessage());
		} catch (ArrayStoreException e) {
			System.err.println(e.getMessage());
		} catch (NullPointerException e) {
			System.err.println(e.getMessage());
		}
		return bs;
	}

	public void SetParam(DsliveSource _obj) {
		mNetworkFilter = _obj;
	}

	/**
	 * Consumes as many complete packets as the shared queue holds, and a partial packet stays
	 * queued for a later call. Any exception is printed and ends the pass.
	 */
	public synchronized void Notify() throws Exception {
		try {
			while (mNetworkFilter.playercore.mQueue.length() > 8) {
				byte[] bytes = new byte[4];
				// The first dequeued byte lands in bytes[3], the most significant position for
				// ByteArrayToint, so the length reads big-endian: 00 00 00 10 gives 16.
				for (int j = 3; j >= 0; j--) {
					bytes[j] = mNetworkFilter.playercore.mQueue.dequeue();
				}

				int len = ByteArrayToint(bytes);

				// The 4 header bytes of a zero or negative length are already removed, so that
				// header is simply dropped.
				if (len <= 0) {
					continue;
				}

				// Pushes the 4 length bytes back and stops, so the next call rereads the same
				// header once more data has arrived.
				if (len > mNetworkFilter.playercore.mQueue.length()) {
					mNetworkFilter.playercore.mQueue.GotoBack(4);
					break;
				}

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(mNetworkFilter.playercore.mQueue.dequeue(len));
				byte[] packet = out.toByteArray();

				// Login response layout: byte 1 is an error type, bytes 2-5 a 4-byte field, then
				// 5-byte records made of a 4-byte little-endian id and one version byte.
				if (packet[0] == LoginReponsecmd && packet.length >= 6) {
					// 错误类型
					int i = (packet[1] & 0xff);

					byte[] acqnum = new byte[4];
					for (int k = 0; k < 4; k++) {
						acqnum[k] = packet[2 + k];
					}
					ByteArrayToint(acqnum);

					boolean IsOnline = false;
					int ACQlen = len - 6;
					byte[] acq = new byte[ACQlen];

					for (int k = 0; k < ACQlen; k++) {
						acq[k] = packet[6 + k];
					}

					ACQID_t acqIDs = new ACQID_t();
					byte[] acqId = new byte[4];
					// Bytes that do not fill a whole 5-byte record are ignored; for example, len
					// 18 gives ACQlen 12 and 2 records.
					int number = ACQlen / 5;
					int ServerVersion = 5;

					for (int k = 0; k < number; k++) {

						acqId[0] = acq[k * 5];
						acqId[1] = acq[k * 5 + 1];
						acqId[2] = acq[k * 5 + 2];
						acqId[3] = acq[k * 5 + 3];

						acqIDs.ACQID = ByteArrayToint(acqId);
						acqIDs.cChannelNum = acq[k * 5 + 4];

						
						// The record's single byte serves as the server version. A value below 5
						// stops the scan, a value above 5 selects PTZ command 15, and exactly 5
						// selects 11.
						ServerVersion = acqIDs.cChannelNum;
						
						if (ServerVersion < 5) {

							break;
						}
						if (ServerVersion > 5) {
							this.PTZActiveRequestCmd = PTZRequestcmdEx;
						} else {
							this.PTZActiveRequestCmd = PTZRequestcmd;
						}
						// A match stops the scan. currentDeviceID must parse as an int; otherwise
						// parseInt throws and the exception ends this Notify pass.
						if (acqIDs.ACQID == Integer
								.parseInt(mNetworkFilter.currentDeviceID)) {
							System.out.println("Find the ACQID!");
							IsOnline = true;
							break;
						}
					}

					if (IsOnline)
						mNetworkFilter.Network_Send(DsliveSource.ChannelRequest);// 在线
					else
						mNetworkFilter.SetSourceState(-17);// ACQID 不在线
					// Runs after the -17 branch, so an old server ends in state -12. ServerVersion
					// stays 5 when there are no records, so an empty list gives only -17.
					if (ServerVersion < 5)
						mNetworkFilter.SetSourceState(-12);
				}

				// Channel responses skip bytes 1 and 2 and pass the rest, starting with the media
				// type byte, to dealMedia.
				if (packet[0] == ChannelResponsecmd) {
					if (packet.length > 3) {
						byte[] payload = new byte[packet.length - 3];
						// 获得实际数
						if (payload != null) {
							System.arraycopy(packet, 3, payload, 0,packet.length - 3);
						}
						dealMedia(payload);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析播放数据
	 * 
	 * @param data
	 */
	public static void dealMedia(byte[] data) {

		// The first byte selects the media kind: 98 is audio, and 100 and 102 are video; other
		// values add nothing to any queue.
		int type = data[0];

		if (type == 97) {
			byte[] temp = new byte[4];
			for (int i = 0; i < 4; i++) {
				temp[i] = data[i + 1];
			}
		} else if (type == 98) {
			// The audio header is 7 bytes: the type, a 4-byte little-endian timestamp and a 2-byte
			// little-endian chunk size.
			if (data.length < 7) {
				return;
			}
			AudioPack audio = new AudioPack();
			byte[] temp = new byte[4];
			for (int i = 0; i < 4; i++) {
				temp[i] = data[i + 1];
			}

			audio.time_stamp = ByteArrayToint(temp);
			audio.chunk_size = (short) ((short) (data[6] << 8) | (short) (data[5] & 255));
			// The chunk size is read as a signed short here, so sizes of 32768 and above come out
			// negative and the packet is dropped. A packet claiming more bytes than follow the
			// header is dropped too.
			if (audio.chunk_size < 0 || audio.chunk_size > data.length - 7) {
				return;
			}
			try {
				// Hysteresis on the audio queue: fewer than 5 frames sets state 7, more than 50
				// frames while in state 7 returns to 1, and counts in between leave the state
				// alone.
				if (mNetworkFilter.playercore.mPacketaudio.size() > 50
						&& mNetworkFilter.GetSourceState() == 7) {
					mNetworkFilter.SetSourceState(1);
				}
				if (mNetworkFilter.playercore.mPacketaudio.size() < 5) {
					mNetworkFilter.SetSourceState(7);
				}
				TSourceFrame mFrame = new TSourceFrame();
				mFrame.iData = new byte[audio.chunk_size];
				System.arraycopy(data, 7, mFrame.iData, 0, audio.chunk_size);
				mFrame.iLen = audio.chunk_size;
				mFrame.iPTS = audio.time_stamp;
				mFrame.Framekind = 0;
				System.out.println("MESourceControl.mPacket_au.size is:  "
						+ mNetworkFilter.playercore.mPacketaudio.size());
				mNetworkFilter.playercore.mPacketaudio.enQueue(mFrame);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type == 100 || type == 102) {

			if (data.length < 17) {
				return;
			}

			// Arriving video sets state 1 except when the state is -12, -2, -17, 2 or 7, which it
			// does not override.
			if (mNetworkFilter.GetSourceState() != -12
					&& mNetworkFilter.GetSourceState() != -2
					&& mNetworkFilter.GetSourceState() != -17
					&& mNetworkFilter.GetSourceState() != 2
					&& mNetworkFilter.GetSourceState() != 7) {

				mNetworkFilter.SetSourceState(1);
			}
			// 视频
			VideoPack video = new VideoPack();
			byte[] temp = new byte[4];
			for (int i = 0; i < 4; i++) {
				temp[i] = data[i + 1];
			}
			video.video_packet_index = ByteArrayToint(temp);
			for (int i = 0; i < 4; i++) {
				temp[i] = data[i + 5];
			}
			video.video_frame_index = ByteArrayToint(temp);
			video.packet_total_num = data[9];
			video.packet_index = data[10];

			for (int i = 0; i < 4; i++) {
				temp[i] = data[i + 11];
			}

			video.time_stamp = ByteArrayToint(temp);
			video.chunk_size = (short) ((short) (data[16] << 8) | (short) (data[15] & 255));

			System.out.println("Received a VideoFrame!");
			System.out.println("video frame size is:  " + video.chunk_size);
			// Reads the size as unsigned: the bytes 10 90 give the short -28656, and (-28656 +
			// 65536) % 65536 = 36880.
			int activechunksize = (video.chunk_size + 65536) % 65536;
			if (activechunksize > data.length - 17) {
				return;
			}

			try {
				TSourceFrame mFrame = new TSourceFrame();
				mFrame.iData = new byte[activechunksize];
				System.arraycopy(data, 17, mFrame.iData, 0, activechunksize);
				mFrame.iLen = activechunksize;
				mFrame.iPTS = video.time_stamp;
				// Type 100 is queued with Framekind 1, and type 102 with Framekind 0.
				if (type == 100) {
					mFrame.Framekind = 1;
				} else {
					mFrame.Framekind = 0;
				}
				System.out.println("MESourceControl.mPacket.size is:  "
						+ mNetworkFilter.playercore.mPacket.size());
				mNetworkFilter.playercore.mPacket.enQueue(mFrame);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the byte at iInc as a char, sign-extended, so 0x80 becomes U+FF80.
	 */
	private static char decodeChar(byte[] acPack, int iInc, int i) {
		return (char) acPack[iInc];
	}

	/**
	 * Adds i bytes from iInc, least significant first. Bytes past the second shift out of the
	 * short and add nothing.
	 */
	private static short decodeShort(byte[] acPack, int iInc, int i) {
		short s = 0;
		short temp = 0;
		for (int j = iInc, m = 0; j < (i + iInc); j++, m++) {
			temp = (short) (acPack[j] & 0xff);
			temp <<= m * 8;
			s += temp;
		}
		return s;
	}

	/**
	 * Little-endian decode of i bytes at iInc; for example, 10 27 gives 16 + 9984 = 10000. Only i
	 * up to 4 fits an int.
	 */
	private static int decodeInt(byte[] acPack, int iInc, int i) {
		int s = 0;
		int temp = 0;
		for (int j = iInc, m = 0; j < (i + iInc); j++, m++) {
			temp = acPack[j] & 0xff;
			temp <<= m * 8;
			s += temp;
		}
		return s;
	}

	/**
	 * Copies i bytes from iInc into chars, each sign-extended as in decodeChar.
	 */
	private static char[] decodeArray(byte[] acPack, int iInc, int i) {
		char[] array = new char[i];
		for (int j = iInc, k = 0; j < (iInc + i); j++, k++) {
			array[k] = (char) acPack[j];
		}
		return array;
	}

	/**
	 * Writes i most significant byte first, so 64 gives 00 00 00 40; every length prefix uses this
	 * order.
	 */
	private static byte[] htonl(int i) {
		byte[] bytes = new byte[4];
		bytes[3] = (byte) (0xff & i);
		bytes[2] = (byte) ((0xff00 & i) >> 8);
		bytes[1] = (byte) ((0xff0000 & i) >> 16);
		bytes[0] = (byte) ((0xff000000 & i) >> 24);
		return bytes;
	}

	/**
	 * byte[]转int
	 * 
	 * @param b
	 * @return
	 */
	private static int ByteArrayToint(byte[] b) {
		// Treats b[3] as the most significant byte and b[0] as the least, so 40 00 00 00 gives 64.
		// b must hold at least 4 bytes.
		int mask = 0xff;
		int temp = 0;
		int res = 0;
		for (int i = 3; i >= 0; i--) {
			res <<= 8;
			temp = b[i] & mask;
			res |= temp;
		}
		return res;
	}

	/**
	 * int -> byte[]
	 * 
	 * @param i
	 * @return
	 */
	private static byte[] BigEdition(int i) {
		// The reversal at the end puts the least significant byte first, the same order
		// LittleEndian gives.
		byte[] trans = new byte[4];
		trans[3] = (byte) (0xff & i);
		trans[2] = (byte) ((0xff00 & i) >> 8);
		trans[1] = (byte) ((0xff0000 & i) >> 16);
		trans[0] = (byte) ((0xff000000 & i) >> 24);
		byte[] bytes = new byte[] { trans[3], trans[2], trans[1], trans[0] };
		return bytes;
	}

	/**
	 * int -> byte[]
	 * 
	 * @param i
	 * @return
	 */
	private static byte[] LittleEndian(int i) {
		// Least significant byte first, so 1 gives 01 00 00 00; used for ids and PTZ fields inside
		// requests.
		byte[] bytes = new byte[] { (byte) (0xff & i),
				(byte) ((0xff00 & i) >> 8), (byte) ((0xff0000 & i) >> 16),
				(byte) ((0xff000000 & i) >> 24), };
		return bytes;
	}

	private static byte[] BigEdition(short i) {
		// Returns the low byte and then the high byte, so 0x1234 gives 34 12.
		byte[] trans = new byte[2];
		trans[1] = (byte) (0xff & i);
		trans[0] = (byte) ((0xff00 & i) >> 8);
		byte[] bytes = new byte[] { trans[1], trans[0] };
		return bytes;
	}

}
