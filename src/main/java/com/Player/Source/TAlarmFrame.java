package com.Player.Source;

/**
 * One alarm from a DVR.
 */
public class TAlarmFrame {
	public String Address;
	public int Port;
	public int year, month, day;
	public int nAlarmType;
	public int Channel;
}
