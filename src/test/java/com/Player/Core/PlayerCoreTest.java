package com.Player.Core;

import static org.junit.Assert.*;

import com.Player.Source.AllSource;
import com.Player.Source.DsliveSource;
import com.Player.Source.DsliveSourceDemux;
import com.Player.Source.HttpVodSource;
import com.Player.Source.RmcarSource;
import com.Player.Source.RtspSource;
import com.Player.Source.SourceInterface;
import com.Player.Source.TSourceFrame;
import com.Player.Source.ZsxwSource;
import com.obdetia.LoginJobTest;
import com.video.h264.H264decode;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerCoreTest {
	PlayerCore core = new PlayerCore(RuntimeEnvironment.getApplication());

	SourceInterface source(String url, String deviceType) {
		core.InitParam(url, "2", deviceType, null);
		return core.NewSource();
	}

	@Test
	public void urlPicksTheSource() {
		assertTrue(source("rtsp://127.0.0.1:18101:1001:0:0:1", "") instanceof DsliveSource);
		assertTrue(source("rtsp://127.0.0.1:18554/live", "") instanceof RtspSource);
		assertTrue(source("rmsp://127.0.0.1:18102:RM:cam1:0:0:1", "") instanceof RmcarSource);
		assertTrue(source("p2p://127.0.0.1:18103:0:1:0:admin:888888", "") instanceof ZsxwSource);
		assertTrue(source("http://127.0.0.1:18080/vod/sample.264", "") instanceof HttpVodSource);
		// a DVR's host:port: AllSource with the device type as its parser type, 0 when absent
		assertEquals(1, ((AllSource) source("127.0.0.1:18105", "1")).StreamParserType);
		assertEquals(0, ((AllSource) source("127.0.0.1:18105", null)).StreamParserType);
		assertEquals(0, core.GetPlayerState());
	}

	/** Replies split over reads: the reader takes a header, finds too little, puts it back (GotoBack). */
	@Test
	public void byteQueueRereadsSplitReplies() throws Exception {
		// DsliveSourceDemux: a video packet in two reads, twice, in a ring that wraps
		DsliveSource src = new DsliveSource();
		src.InitParam("rtsp://127.0.0.1:18101:1001:0:0:1", 2, core);
		DsliveSourceDemux demux = new DsliveSourceDemux();
		demux.SetParam(src);
		core.mQueue = new ByteQueue(48);
		byte[] payload = { 0, 0, 0, 1, 0x65, 9 };
		byte[] p = ByteBuffer.allocate(30).putInt(26).put(new byte[] { 4, 1, 0, 100 }).put(new byte[14])
				.put((byte) 6).put((byte) 0).put(payload).array();
		for (int i = 0; i < 2; i++) {
			core.mQueue.enqueue(p, 10);
			demux.Notify();
			assertEquals(10, core.mQueue.length());
			core.mQueue.enqueue(Arrays.copyOfRange(p, 10, 30));
			demux.Notify();
			assertEquals(0, core.mQueue.length());
		}
		assertEquals(2, core.mPacket.size());
		assertEquals(1, src.GetSourceState());
		// a frame read before Stop and demuxed after it: the source stays stopped
		src.SetSourceState(2);
		core.mQueue.enqueue(p);
		demux.Notify();
		assertEquals(2, src.GetSourceState());
		core.mPacket.deQueue();
		TSourceFrame f = core.mPacket.deQueue();
		assertArrayEquals(payload, f.iData);
		assertEquals(1, f.Framekind);

		// a 40,000-byte frame: its two chunk-size bytes are an unsigned length over 32,767
		core.mPacket.deQueue();
		core.mQueue = new ByteQueue(40100);
		byte[] big = new byte[40000];
		big[39999] = 7;
		core.mQueue.enqueue(ByteBuffer.allocate(40024).putInt(40020).put(new byte[] { 4, 1, 0, 100 }).put(new byte[14])
				.putShort(Short.reverseBytes((short) 40000)).put(big).array());
		demux.Notify();
		f = core.mPacket.deQueue();
		assertEquals(40000, f.iLen);
		assertEquals(7, f.iData[39999]);

		// ZsxwSource: an 84-byte device info reply (0x46) whose first read brings 40 bytes
		ByteQueue q = new ByteQueue(100);
		byte[] reply = new byte[84];
		reply[0] = 0x46;
		reply[37] = 4;
		q.enqueue(Arrays.copyOf(reply, 40));
		assertEquals(0x46, q.dequeue(4)[0]);
		assertTrue(80 > q.length());
		q.GotoBack(4);
		q.enqueue(Arrays.copyOfRange(reply, 40, 84));
		q.dequeue(4);
		q.GotoBack(4);
		assertArrayEquals(reply, q.dequeue(84));
		assertEquals(0, q.length());
	}

	/** A source played again, or sought while it plays, starts its receive thread again. */
	@Test
	public void sourcesStartTheirThreadAgain() throws Exception {
		stubs.StandIns.startAll();
		core.ThreadisTrue = true;
		SourceInterface dvr = source("127.0.0.1:18105", "0");
		dvr.InitParam("127.0.0.1:18105", 2, core);
		assertTrue(dvr.Play());
		assertTrue(dvr.Play());
		core.mPacket.clear();
		LoginJobTest.idleUntil(() -> core.mPacket.size() > 0);
		assertTrue(core.mPacket.size() > 0);
		dvr.Stop();

		core.ThreadisTrue = true;
		SourceInterface vod = source("http://127.0.0.1:18080/vod/sample.264", "");
		vod.InitParam("http://127.0.0.1:18080/vod/sample.264", 2, core);
		assertTrue(vod.Play());
		assertTrue(vod.SeekFilePos(0, 2));
		vod.Stop();
		assertEquals(2, vod.GetSourceState());
	}

	/** Dslive: a read that leaves less room than one more read still reads on once the demuxer drained the queue. */
	@Test
	public void dsliveReadsOnAfterAFullRead() throws Exception {
		byte[] stream = new byte[9000];
		for (int i = 0; i < 300; i++)
			ByteBuffer.wrap(stream, i * 30, 30).putInt(26).put(new byte[] { 4, 1, 0, 100 }).put(new byte[14]).put((byte) 6)
					.put((byte) 0).put(new byte[] { 0, 0, 0, 1, 0x65, 9 });
		core.mQueue = new ByteQueue(16384);
		core.ThreadisTrue = true;
		try (ServerSocket device = new ServerSocket(0)) {
			DsliveSource src = new DsliveSource();
			src.InitParam("rtsp://127.0.0.1:" + device.getLocalPort() + ":1001:0:0:1", 2, core);
			assertTrue(src.Play());
			try (Socket s = device.accept()) {
				s.getOutputStream().write(stream);
				LoginJobTest.idleUntil(() -> core.mPacket.size() == 300);
				assertEquals(300, core.mPacket.size());
				src.Stop();
			}
		}
	}

	/** A decoder destroyed twice frees its own handle once, not the next decoder given the same handle. */
	@Test
	public void decoderDestroyedTwice() {
		H264decode a = new H264decode(), b = new H264decode();
		a.init();
		a.destroy();
		assertEquals(0, b.init());
		a.destroy();
		assertEquals(0, b.DecodeOneFrameEx(ByteBuffer.allocate(1), 0));
		b.destroy();
	}
}
