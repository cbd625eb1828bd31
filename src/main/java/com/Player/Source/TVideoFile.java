package com.Player.Source;

/**
 * A recording on a DVR, named by its channel.
 */
public class TVideoFile {
	public int Channel;
}
