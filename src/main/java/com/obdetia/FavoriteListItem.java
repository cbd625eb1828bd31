package com.obdetia;

/** 一条收藏: 路线名称, 播放地址, PTZ权限, 云台编号 */
public class FavoriteListItem
{
	public String route;
	public String url;
	public int PtzRight;
	public int yt;
}
