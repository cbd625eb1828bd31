/* Stand-in for the vendor's libAvcH264Decode: an H.264 decoder over libavcodec/libswscale (dec.c). */
#include "dec.h"

#define F(r, n) JNIEXPORT r JNICALL Java_com_video_h264_AvcH264Decode_##n

F(jint, Avc264Decode_1Init)(JNIEnv *e, jclass c) { return dec_init(); }
F(jint, Avc264Decode_1End)(JNIEnv *e, jclass c, jint h) { return dec_end(h); }
F(jint, Avc264Decode_1DecodeFrameEx)(JNIEnv *e, jclass c, jint h, jbyteArray in, jint len) { return dec_decode(e, h, in, len); }
F(jint, Avc264Decode_1Yuv2Rgb)(JNIEnv *e, jclass c, jint h, jbyteArray out, jint type) { return dec_rgb(e, h, out, type); }
F(jint, AvcGetPictureWidth)(JNIEnv *e, jclass c, jint h) { return dec_w(h); }
F(jint, AvcGetPictureHeight)(JNIEnv *e, jclass c, jint h) { return dec_h(h); }

F(jint, Avc264Decode_1DecodeFrame)(JNIEnv *e, jclass c, jint h, jbyteArray in, jint len, jbyteArray out, jint type)
{
	int r = dec_decode(e, h, in, len);
	return r > 0 ? dec_rgb(e, h, out, type) : r;
}
