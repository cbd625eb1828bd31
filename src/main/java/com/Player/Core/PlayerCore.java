package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.Player.Source.AllSource;
import com.Player.Source.DsliveSource;
import com.Player.Source.HttpVodSource;
import com.Player.Source.RmcarSource;
import com.Player.Source.RtspSource;
import com.Player.Source.SourceInterface;
import com.Player.Source.TSourceFrame;
import com.Player.Source.ZsxwSource;
import com.mp4.maker.MP4Thread;
import com.mp4.maker.OWSPUtil;
import com.obdetia.StreamData;
import com.video.VideoFrameInfor;
import com.video.h264.AvcH264Decode;
import com.video.h264.H264DecodeInterface;
import com.video.h264.H264decode;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The player. The url picks the source; Play starts a fresh one and a decode thread that shows
 * each picture in the ImageView, takes the snapshot and feeds the recording.
 */
public class PlayerCore {
	public boolean voicePause = false;
	/** The sources' run flag. */
	public volatile boolean ThreadisTrue = false;
	/** True while playing a file (HttpVodSource): its frames are paced by their iPTS in ms. */
	public boolean Isinplayback = false;
	/** Pictures shown in the last second. */
	public int FrameRate = 0;
	public FrameQueue mPacket = new FrameQueue();
	public FrameQueue mPacketaudio = new FrameQueue();
	public ByteQueue mQueue = new ByteQueue(512 * 1024);

	private Handler handler;
	private String url, albumPath, videoPath;
	private int playerType, deviceType, bitRate, width, height;
	private ImageView view;
	private SourceInterface source;
	private volatile Thread decodeThread;
	private volatile boolean snapPicture;
	private boolean snapVideo, recording;
	private MP4Thread mp4;

	public PlayerCore(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void InitParam(String url, String playerType, String deviceType, ImageView view) {
		this.url = url;
		this.playerType = ToInt(playerType, 2);
		this.deviceType = ToInt(deviceType, 0);
		this.view = view;
	}

	private static int ToInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public void SetAlbumPath(String path) {
		albumPath = path;
	}

	public void SetVideoPath(String path) {
		videoPath = path;
	}

	/** rtsp://IP:port:device:x:x:channel Dslive, other rtsp:// RTSP, rmsp://, p2p://, http://, else a DVR. */
	SourceInterface NewSource() {
		if (url.startsWith("rtsp://")) {
			return url.substring(7).split(":").length >= 6 ? new DsliveSource() : new RtspSource();
		} else if (url.startsWith("rmsp://")) {
			return new RmcarSource();
		} else if (url.startsWith("p2p://")) {
			return new ZsxwSource();
		} else if (url.startsWith("http://")) {
			return new HttpVodSource();
		}
		return new AllSource(deviceType);
	}

	/** A fresh source each time: several make their threads once, and a thread starts once. */
	public void Play() {
		final SourceInterface s = NewSource();
		s.InitParam(url, playerType, this);
		Isinplayback = s instanceof HttpVodSource;
		mPacket.clear();
		mPacketaudio.clear();
		mQueue.clear();
		ThreadisTrue = true;
		source = s;
		new Thread() {
			public void run() {
				s.Play();
			}
		}.start();
		decodeThread = new Thread() {
			public void run() {
				Decode(this);
			}
		};
		decodeThread.start();
	}

	public void Stop() {
		SetSnapVideo(false);
		ThreadisTrue = false;
		decodeThread = null;
		if (source != null) {
			source.Stop();
		}
	}

	/** 0 before the first Play; then the source's state (codes: AcLive.GetDescription). */
	public int GetPlayerState() {
		return source == null ? 0 : source.GetSourceState();
	}

	public void SetPtzEx(byte cmd, int data) {
		if (source != null) {
			source.SetPtzEx(cmd, data);
		}
	}

	public int GetSeekTime() {
		return StreamData.SeekFilePos;
	}

	public int GetPlayFrameRate() {
		return FrameRate;
	}

	/** kbps of the video taken in the last second. */
	public int GetFrameBitRate() {
		return bitRate;
	}

	public void SetSnapPicture(boolean snap) {
		snapPicture = snap;
	}

	public synchronized boolean GetIsSnapVideo() {
		return snapVideo;
	}

	/** true: record from the next key frame; false: write the recording to the video path. */
	public synchronized void SetSnapVideo(boolean snap) {
		if (snap && !snapVideo) {
			mp4 = new MP4Thread();
			recording = false;
		} else if (!snap && snapVideo) {
			mp4.initMP4Writer(width, height, FrameRate > 0 ? FrameRate : 25);
			mp4.WriteMP4(videoPath + Now() + ".mp4");
			mp4 = null;
		}
		snapVideo = snap;
	}

	/** MP4Thread rewrites what it gets, so it gets a copy; it starts at a key frame with its SPS. */
	private synchronized void Record(TSourceFrame f) {
		if (snapVideo && !recording) {
			int i = OWSPUtil.getFirstNalu(f.iData);
			recording = f.Framekind == 1 && i + 4 < f.iLen && (f.iData[i + 4] & 0x1f) == 7;
		}
		if (snapVideo && recording) {
			mp4.writeQueue(Arrays.copyOf(f.iData, f.iLen));
		}
	}

	private static String Now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** Runs until Stop or the next Play replaces it as decodeThread. */
	void Decode(Thread me) {
		H264DecodeInterface dec = null;
		try {
			dec = new H264decode();
			if (dec.init() != 0) {
				dec = null;
			}
		} catch (LinkageError e) {// UnsatisfiedLinkError, NoClassDefFoundError
			dec = null;
		}
		if (dec == null) {
			dec = new AvcH264Decode();
			dec.init();
		}
		ByteBuffer out = ByteBuffer.allocate(1920 * 1088 * 4);
		long second = System.currentTimeMillis();
		int frames = 0, bytes = 0, lastPts = -1;
		try {
			while (decodeThread == me) {
				if (voicePause) {
					mPacketaudio.clear();
				}
				long now = System.currentTimeMillis();
				if (now - second >= 1000) {
					FrameRate = (int) (frames * 1000L / (now - second));
					bitRate = (int) (bytes * 8L / (now - second));
					frames = bytes = 0;
					second = now;
				}
				TSourceFrame f = mPacket.deQueue();
				if (f == null) {
					Thread.sleep(10);
					continue;
				}
				bytes += f.iLen;
				Record(f);
				VideoFrameInfor info = dec.DecodeOneFrame(ByteBuffer.wrap(f.iData), f.iLen, out);
				int w = info.VideoWidth, h = info.VideoHeight;
				if (info.DecodeLength <= 0 || w <= 0 || h <= 0) {
					continue;
				}
				width = w;
				height = h;
				int[] pixels = new int[w * h];
				out.asIntBuffer().get(pixels);// A,R,G,B bytes -> 0xAARRGGBB
				final Bitmap bmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
				frames++;
				if (snapPicture) {
					snapPicture = false;
					try {
						FileOutputStream fos = new FileOutputStream(albumPath + Now() + ".jpeg");
						bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.post(new Runnable() {
					public void run() {
						view.setImageBitmap(bmp);
					}
				});
				if (Isinplayback && lastPts >= 0 && f.iPTS > lastPts) {
					Thread.sleep(Math.min(f.iPTS - lastPts, 1000));
				}
				lastPts = f.iPTS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dec.destroy();
	}
}
