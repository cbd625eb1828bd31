package com.Player.Source;

/**
 * Audio format fields. By the comment on frame_interval, the interval is in milliseconds: 1000 /
 * 50 = 20 frames a second.
 */
final class AudioProperty{
	short Block_align; // 音频数据一个块的长度，
	short audio_format; // 音频file format
	short audio_channels; // 声卡解码声道数，高字节表示左声道，低字节表示右声道，最高字节为1表示支持左声道，低字节为1表示支持右声道
	int samples_per_second; // 样点率 44100 22050 11025
	int audio_bit_rate; // 码率， 16000(16k)、 11025(11k)、 22050(22k)、 44100(44k) 、 8000(8k)
	short bits_per_samples; // 量化精度,8,16重采样字节 0表示8位声卡， 1表示16位声卡
	short frame_interval; // 帧数间隔 50表示一秒20帧
	short reserved; // 保留为0
}
