/* Stand-in for the vendors' H.264 decoder libraries: shared decoder code (libavcodec decodes,
   libswscale converts to bufferType 4: A,R,G,B bytes a pixel, rows from the top). */
#ifndef DEC_H
#define DEC_H
#include <jni.h>

int dec_init(void);
int dec_end(int h);
int dec_decode(JNIEnv *e, int h, jbyteArray in, int len);
int dec_rgb(JNIEnv *e, int h, jbyteArray out, int type);
int dec_w(int h);
int dec_h(int h);
#endif
