package com.Player.Source;

/********* 返回一个摄像头的信息 ************/
final class ReturnSingleCam {
	String BitsName; // 码流通道名称
	int SupportBitType; // 支持码流格式
	int SuccessFlag; // 获取成功标识
	byte[] BitsHeaderData; // 该码流头信息，播放时需要
}
