package com.Player.Source;

/**
 * One received payload together with its video or audio tag.
 */
final class DVR_Data{
	byte[] data;
	int DataType; //1:Video, 0:audio
}
