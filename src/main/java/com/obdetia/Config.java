/*
 * InitUserDir must run before either folder is read. Both folders sit under external storage's
 * obdetia folder, in a folder named by Utility.ToFileName of server, user and password.
 */
package com.obdetia;

import android.os.Environment;

/* 每个帐号的截图和录像目录 */
public class Config {
	public static String UserImageDir;
	public static String UserVideoDir;

	public static void InitUserDir(String server, String user, String password) {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/obdetia/"
				+ Utility.ToFileName(server, user, password) + "/";
		UserImageDir = dir + "image/";
		UserVideoDir = dir + "video/";
	}
}
