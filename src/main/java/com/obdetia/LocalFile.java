/*
 * Makes sure directories exist and gathers files by extension, walking a directory tree depth
 * first.
 */
package com.obdetia;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* 本地文件 */
public class LocalFile {

	public static boolean CreateDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	// dir 下(含子目录)所有以 "."+ext 结尾的文件,按路径排序; SD卡不可读时返回null
	public static List<String> GetMatchExtFiles(String dir, String ext) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return null;
		}
		List<String> files = new ArrayList<String>();
		// The dot is prepended so "mp4" matches "a.mp4" but not "amp4".
		AddFiles(new File(dir), "." + ext, files);
		return files;
	}

	private static void AddFiles(File dir, String ext, List<String> files) {
		File[] list = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read, and then nothing
		// is added.
		if (list == null) {
			return;
		}
		// Sorting each listing puts a subdirectory's files where that subdirectory sorts among its
		// siblings.
		Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) {
				AddFiles(f, ext, files);
			} else if (f.getName().endsWith(ext)) {
				files.add(f.getPath());
			}
		}
	}
}
