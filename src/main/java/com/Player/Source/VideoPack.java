package com.Player.Source;

/**
 * Video packet fields. The byte-sized index and total are signed, so values above 127 read
 * negative.
 */
final class VideoPack
{    
    byte       packet_type;       // packet type
    byte       packet_index;      // packet index
    byte       packet_total_num;  // packet total number, used with packet index
    short      chunk_size;
    int        video_packet_index;
    int        video_frame_index;
    int        time_stamp;
    byte[] chunk_video_data;
}
