package com.mp4.maker;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

/** The recording's file: MP4Thread's frames through MP4Chunk, as PlayerCore hands them over. */
public class MP4ChunkTest {
	/** ffprobe's answer for the first video stream. */
	public static String probe(File f) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
				"-show_entries", "stream=codec_name,width,height,nb_frames,nb_read_frames", "-of", "csv=p=0",
				f.getPath()).redirectErrorStream(true).start();
		return new Scanner(p.getInputStream()).useDelimiter("\\A").next().trim();
	}

	@Test
	public void sampleRecordsToAPlayableMp4() throws Exception {
		List<byte[]> frames = stubs.Sample.frames();
		MP4Thread t = new MP4Thread();
		for (byte[] f : frames) {
			t.writeQueue(f.clone());
		}
		t.initMP4Writer(176, 144, 25);
		File out = File.createTempFile("rec", ".mp4");
		assertTrue(t.WriteMP4(out.getPath()));
		byte[] d = Files.readAllBytes(out.toPath());
		ByteBuffer b = ByteBuffer.wrap(d);
		String s = new String(d, StandardCharsets.ISO_8859_1);

		// ftyp, mdat, moov and nothing else
		int mdat = b.getInt(0), moov = mdat + b.getInt(mdat);
		assertEquals("ftypmdatmoov", s.substring(4, 8) + s.substring(mdat + 4, mdat + 8) + s.substring(moov + 4, moov + 8));
		assertEquals(d.length, moov + b.getInt(moov));

		// stsz: a sample a frame, each as long as the frame (start codes became lengths)
		int stsz = s.indexOf("stsz") - 4;
		assertEquals(frames.size(), b.getInt(stsz + 16));
		List<Integer> keys = new ArrayList<Integer>();
		for (int i = 0; i < frames.size(); i++) {
			assertEquals(frames.get(i).length, b.getInt(stsz + 20 + 4 * i));
			if (stubs.Sample.isKey(frames.get(i))) {
				keys.add(i + 1);
			}
		}
		// stss: the key frames (1 and 26 in the sample)
		int stss = s.indexOf("stss") - 4;
		assertEquals(keys.size(), b.getInt(stss + 12));
		for (int i = 0; i < keys.size(); i++) {
			assertEquals((int) keys.get(i), b.getInt(stss + 16 + 4 * i));
		}
		// each NAL of the first sample behind its length, big-endian: SPS, PPS, IDR
		int at = mdat + 8, end = at + frames.get(0).length;
		List<Integer> types = new ArrayList<Integer>();
		for (; at < end; at += 4 + b.getInt(at)) {
			types.add(d[at + 4] & 0x1f);
		}
		assertEquals(end, at);
		assertEquals("[7, 8, 5]", types.toString());

		assertEquals("h264,176,144,50,50", probe(out));

		// a path that can't be opened: the recording is reported as not written
		t.writeQueue(frames.get(0).clone());
		assertFalse(t.WriteMP4(new File(out, "rec.mp4").getPath()));
	}
}
