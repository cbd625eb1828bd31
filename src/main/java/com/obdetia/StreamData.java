/*
 * Static fields shared across the app hold server and login settings, playback URLs and modes, and
 * file timing values.
 */
package com.obdetia;

import android.content.Context;

public class StreamData
{


    //连接服务器地址
    public static String ServerAddress="";
    public static String ConfigXmlname = "//data//data//com.obdetia//ConfigXml.xml";
    public static String Caption = "";
	public static String UserName = "";
	public static String Password = "";
	public static String Domain = "";
    public static String STR_URL = "stream.example:9191";

	public static String TargetUrl = "";
	public static String Devicetype = "";
	public static String PlayerType;//当前播放器类型
	public static String oldurl = "";//上次播放的实时url
	public static String oldvodurl = "";

	public static int VideoCompreess = 0;//视频压缩模式
	public static int AudioCompreess = 0;//音频压缩模式
    public static int PtzRight = 1;//PTZ操作权限
	public static int yt = 1;//上下倒置
	
	public static Context mContext = null;//公有变量

	public static int FileTime=0;
	public static int CurrentFileTime=0;
	public static int SeekFilePos=0;
	
    /* 录像/文件下载的文件路径 */
	public static String Location = "/";
	/**
	 * FileTime is in milliseconds: 125000 gives 2 minutes and 5 seconds, written "2:05". Seconds
	 * get a leading zero and minutes do not.
	 */
	public static String GetFileTimeFormatstring()
	{
		int FileMinute = FileTime/60000;
		int FileSecond = (FileTime%60000)/1000;
		return FileMinute+":"+(FileSecond<10?"0":"")+FileSecond;
	}
	
	public final static String STR_STATUS_READY = "Ready";
	
}
