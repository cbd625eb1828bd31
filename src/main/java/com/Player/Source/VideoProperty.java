package com.Player.Source;

/**
 * Video stream properties. frame_rate is a signed Java byte, so rates above 127 read negative.
 */
final class VideoProperty {

    int        video_bit_rate;    // current rate of video stream
    byte       frame_rate;        // video frame rate
    byte       color_depth;
    short      reserved;
    int        video_compressor;
    short      image_width;       // image width
    short      image_height;      // image height
}
