/*
 * Builds the whole file in one heap buffer sized up front. Call initWriter, startWrite and
 * setSPSandPPS first, then writeChunk once per frame, then endWrite; after that, the first
 * getChunkSize bytes of getChunkBuf are the file. Each box is written with a zero size, which is
 * patched when the box is closed. The sizes and IDR flags gathered in writeChunk become the stsz
 * and stss tables. All samples sit in one chunk that begins right after the mdat header.
 */
package com.mp4.maker;

import java.nio.ByteBuffer;

/**
 * A whole MP4 in memory: ftyp, mdat, then moov with one H.264 (avc1/avcC) track. MP4Thread hands
 * over each frame's NALs with 4-byte little-endian lengths; MP4 wants them big-endian, so
 * writeChunk writes them so. A frame holding an IDR NAL is a sync sample.
 */
public class MP4Chunk {
	private ByteBuffer buf;
	private int fps, width, height, count, mdat;
	private int[] sizes;
	private boolean[] sync;
	private byte[] sps, pps;

	public MP4Chunk(int frames, int bufferSize) {
		// The buffer never grows: writing past this capacity throws BufferOverflowException.
		buf = ByteBuffer.allocate(bufferSize + frames * 8);
	}

	public void initWriter(int fps, int width, int height) {
		this.fps = fps;
		this.width = width;
		this.height = height;
	}

	public void startWrite(int frames) {
		// writeChunk indexes these arrays by frame count, so more than frames samples throws
		// ArrayIndexOutOfBoundsException.
		sizes = new int[frames];
		sync = new boolean[frames];
		int p = open("ftyp");
		buf.put("isom".getBytes()).putInt(0x200).put("isomiso2avc1mp41".getBytes());
		close(p);
		// mdat stays open until endWrite. Its start is kept so that stco can point just past its
		// 8-byte header.
		mdat = open("mdat");
	}

	public void setSPSandPPS(byte[] sps, byte[] pps) {
		this.sps = sps;
		this.pps = pps;
	}

	/** Decoder info of a non-H.264 track: unused, only H.264 tracks are written (MP4Thread.isH264). */
	public void setDesInfo(byte[] des) {
	}

	/** One sample of the (only) track. */
	public void writeChunk(int track, byte[] data, int len) {
		int start = buf.position();
		for (int i = 0; i + 4 <= len;) {
			int n = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff) << 16
					| (data[i + 3] & 0xff) << 24;
			// A length that is negative or runs past len is cut to the bytes that remain. For
			// example, with len 20, i 10 and n 100, n becomes 6.
			if (n < 0 || n > len - i - 4) {
				n = len - i - 4;
			}
			// ByteBuffer writes big-endian by default, so putInt gives MP4 its length order.
			buf.putInt(n).put(data, i + 4, n);
			sync[count] |= n > 0 && (data[i + 4] & 0x1f) == 5;
			i += 4 + n;
		}
		// The sample size counts every 4-byte length plus its NAL. Fewer than 4 trailing bytes are
		// dropped.
		sizes[count++] = buf.position() - start;
	}

	public void endWrite() {
		close(mdat);
		// Duration in milliseconds, from mvhd's timescale of 1000. With 50 frames at 25 fps, dur
		// is 2000.
		int dur = count * 1000 / fps;
		int moov = open("moov"), p = open("mvhd");
		buf.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(dur).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
		matrix();
		buf.put(new byte[24]).putInt(2);
		close(p);
		int trak = open("trak");
		p = open("tkhd");
		buf.putInt(3).putInt(0).putInt(0).putInt(1).putInt(0).putInt(dur).put(new byte[16]);
		matrix();
		buf.putInt(width << 16).putInt(height << 16);
		close(p);
		int mdia = open("mdia");
		p = open("mdhd");
		// The media timescale is fps*1000 and every stts delta is 1000, so each sample lasts 1/fps
		// s. 50 frames at 25 fps give 50000 units at 25000 per second, which is 2 s.
		buf.putInt(0).putInt(0).putInt(0).putInt(fps * 1000).putInt(count * 1000).putInt(0x55c40000);
		close(p);
		p = open("hdlr");
		buf.putInt(0).putInt(0).put("vide".getBytes()).put(new byte[12]).put("VideoHandler\0".getBytes());
		close(p);
		int minf = open("minf");
		p = open("vmhd");
		buf.putInt(1).put(new byte[8]);
		close(p);
		int dinf = open("dinf"), dref = open("dref");
		buf.putInt(0).putInt(1);
		p = open("url ");
		buf.putInt(1);
		close(p);
		close(dref);
		close(dinf);
		int stbl = open("stbl"), stsd = open("stsd");
		buf.putInt(0).putInt(1);
		int avc1 = open("avc1");
		buf.put(new byte[6]).putShort((short) 1).put(new byte[16]).putShort((short) width).putShort((short) height)
				.putInt(0x480000).putInt(0x480000).putInt(0).putShort((short) 1).put(new byte[32])
				.putShort((short) 0x18).putShort((short) -1);
		p = open("avcC");
		// Profile, compatibility and level are copied from sps[1..3], so sps must begin at its NAL
		// header byte with no start code. 0xff sets 4-byte NAL lengths, to match writeChunk; 0xe1
		// declares one SPS.
		buf.put((byte) 1).put(sps[1]).put(sps[2]).put(sps[3]).put((byte) 0xff).put((byte) 0xe1)
				.putShort((short) sps.length).put(sps).put((byte) 1).putShort((short) pps.length).put(pps);
		close(p);
		close(avc1);
		close(stsd);
		p = open("stts");
		buf.putInt(0).putInt(1).putInt(count).putInt(1000);
		close(p);
		p = open("stss");
		buf.putInt(0).putInt(0);
		for (int i = 0; i < count; i++) {
			if (sync[i]) {
				buf.putInt(i + 1);
			}
		}
		// Patches the entry count at offset 12 (8-byte header plus version/flags). Entries start
		// at p+16. Sync frames 0 and 25 give entries 1 and 26 and a count of 2.
		buf.putInt(p + 12, (buf.position() - p - 16) / 4);
		close(p);
		p = open("stsc");
		// One stsc entry puts all count samples in chunk 1.
		buf.putInt(0).putInt(1).putInt(1).putInt(count).putInt(1);
		close(p);
		p = open("stsz");
		buf.putInt(0).putInt(0).putInt(count);
		for (int i = 0; i < count; i++) {
			buf.putInt(sizes[i]);
		}
		close(p);
		p = open("stco");
		// mdat's position is an absolute offset, because the file starts at index 0 of buf.
		buf.putInt(0).putInt(1).putInt(mdat + 8);
		close(p);
		close(stbl);
		close(minf);
		close(mdia);
		close(trak);
		close(moov);
	}

	public byte[] getChunkBuf() {
		// Returns the whole backing array. Only the first getChunkSize bytes belong to the file.
		return buf.array();
	}

	public int getChunkSize() {
		return buf.position();
	}

	private int open(String type) {
		int p = buf.position();
		buf.putInt(0).put(type.getBytes());
		return p;
	}

	private void close(int p) {
		// Boxes must be closed inner first, because each size runs from its start to the current
		// position.
		buf.putInt(p, buf.position() - p);
	}

	private void matrix() {
		buf.putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
	}
}
