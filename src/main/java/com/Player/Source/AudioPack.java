/*
 * Holds one audio chunk: its type, size, timestamp and bytes.
 */
package com.Player.Source;

final class AudioPack{
	byte packet_type;
	short chunk_size;
	int time_stamp;
	byte[] chunk_audio_data;
}
