/* Stand-in for the vendors' stream parser libraries: shared H.264 Annex-B code and ByteBuffer
   access for the parser stand-ins (their real formats are unknown; they read plain Annex-B). */
#ifndef ANNEXB_H
#define ANNEXB_H
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { uint8_t *d; int n, cap, frames; long long off; } abuf;

int ab_nal(const uint8_t *p, int n, int *i, int *s, int *l);
int ab_types(const uint8_t *p, int n);
int ab_emit(const uint8_t *p, int n, uint8_t *o);
int ab_input(JNIEnv *e, abuf *b, jobject bb);
int ab_take(JNIEnv *e, abuf *b, jobject out, int *key, long long *at);
int jb_write(JNIEnv *e, jobject bb, const uint8_t *s, int n);

/* the JNI surface of a plain parser class: Initialize, Destroy, InputData, GetOneFrame */
#define AB_PLAIN(C) \
JNIEXPORT jlong JNICALL Java_com_stream_##C##_Initialize(JNIEnv *e, jclass c) \
{ return (jlong)(intptr_t)calloc(1, sizeof(abuf)); } \
JNIEXPORT void JNICALL Java_com_stream_##C##_Destroy(JNIEnv *e, jclass c, jlong h) \
{ abuf *b = (abuf *)(intptr_t)h; if (b) free(b->d); free(b); } \
JNIEXPORT jint JNICALL Java_com_stream_##C##_InputData(JNIEnv *e, jclass c, jlong h, jobject bb) \
{ return ab_input(e, (abuf *)(intptr_t)h, bb); } \
JNIEXPORT jint JNICALL Java_com_stream_##C##_GetOneFrame(JNIEnv *e, jclass c, jlong h, jobject bb) \
{ int k; long long at; return ab_take(e, (abuf *)(intptr_t)h, bb, &k, &at); }
#endif
