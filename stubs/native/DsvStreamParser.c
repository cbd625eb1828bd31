/* Stand-in for the vendor's libDsvStreamParser: its format is unknown, so it splits a plain
   H.264 Annex-B stream into access units (annexb.c), timed at 25 fps, and remembers where each
   key frame began to answer seeks. */
#include "annexb.h"

typedef struct { abuf b; int nk; int *kt; long long *ko; } dsv;

#define D ((dsv *)(intptr_t)h)

static jobject info(JNIEnv *e, jobject fi, int size, int time, int key)
{
	jclass c = (*e)->GetObjectClass(e, fi);
	(*e)->SetIntField(e, fi, (*e)->GetFieldID(e, c, "Framesize", "I"), size);
	(*e)->SetIntField(e, fi, (*e)->GetFieldID(e, c, "TimeIndex", "I"), time);
	(*e)->SetIntField(e, fi, (*e)->GetFieldID(e, c, "Iframe", "I"), key);
	return fi;
}

JNIEXPORT jlong JNICALL Java_com_stream_DsvStreamParser_Initialize(JNIEnv *e, jclass c)
{
	return (jlong)(intptr_t)calloc(1, sizeof(dsv));
}

JNIEXPORT void JNICALL Java_com_stream_DsvStreamParser_Destroy(JNIEnv *e, jclass c, jlong h)
{
	if (D) free(D->b.d), free(D->kt), free(D->ko);
	free(D);
}

JNIEXPORT jint JNICALL Java_com_stream_DsvStreamParser_InputData(JNIEnv *e, jclass c, jlong h, jobject bb)
{
	return ab_input(e, &D->b, bb);
}

JNIEXPORT jobject JNICALL Java_com_stream_DsvStreamParser_GetOneFrame(JNIEnv *e, jclass c, jlong h, jobject bb, jobject fi)
{
	long long at;
	int key = 0, n = ab_take(e, &D->b, bb, &key, &at), t = (D->b.frames - 1) * 40;
	if (n && key) {
		D->kt = realloc(D->kt, (D->nk + 1) * sizeof(int));
		D->ko = realloc(D->ko, (D->nk + 1) * sizeof(long long));
		D->kt[D->nk] = t;
		D->ko[D->nk++] = at;
	}
	return info(e, fi, n, n ? t : 0, key && n);
}

JNIEXPORT jobject JNICALL Java_com_stream_DsvStreamParser_GetOneAudioFrame(JNIEnv *e, jclass c, jlong h, jobject bb, jobject fi)
{
	return info(e, fi, 0, 0, 0);
}

JNIEXPORT jint JNICALL Java_com_stream_DsvStreamParser_GetFileTotleTime(JNIEnv *e, jclass c, jlong h)
{
	return D->b.frames * 40;
}

/* the input offset of the last key frame seen at or before time (ms); 0 when none */
JNIEXPORT jint JNICALL Java_com_stream_DsvStreamParser_GetSeekFilePos(JNIEnv *e, jclass c, jlong h, jint time, jint type)
{
	int i = D->nk;
	while (i > 0 && D->kt[i - 1] > time) i--;
	return i ? (jint)D->ko[i - 1] : 0;
}
