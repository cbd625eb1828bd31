package com.Player.Source;

/**
 * Header fields of the stream format, with nested video, audio and expanded properties.
 */
final class SystemPack {

	int        file_label;        // file label
    byte       version_major;     // file version major
    byte       version_minor;     // file version minor
    byte       stream_type;       // video data stream type
    short      chunk_size;        // chunk size
    short      reserved_word;     // reserved field
    VideoProperty   video;
    AudioProperty   audio;
    ExpandedProperty exPanded;
}
