/*
 * Holds an update check's result: State defaults to CONNECT_FAIL, and Url and Version are set by
 * the checker.
 */
package com.obdetia;

public class UpdateInfo{
	public final static int CONNECT_FAIL=-100;
	public final static int NEED_UPDATE=-200;
	public final static int LATEST_VERSTION=-300;
	public int State=CONNECT_FAIL;//-100表示连接失败，-200表示需要更新,-300表示当前版本为最新版本
	public String Url=null;
	public String Log="           新版本3.0更新日志\n\n";
	public int Version = -100000;
	
	public UpdateInfo()//专为显示更新信息
	{
		Log+="1.全新界面风格，优化了各种操作\n2.添加地图功能，可以从地图上操作观看监控点";
	}
}
