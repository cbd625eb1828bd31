/* Stand-in for the vendor's libRtspStreamParser: an RTSP client (RTP over TCP) through
   libavformat whose reader thread queues H.264 access units in Annex-B form, 4-byte start
   codes, parameter sets before key frames. States: 0 made, 4 connecting, 5 connected,
   1 frames arriving, 3 connect failed, -9 stream broken or ended, 2 stopped. */
#include <pthread.h>
#include <unistd.h>
#include <libavformat/avformat.h>
#include <libavcodec/bsf.h>
#include "annexb.h"

#define QN 16

typedef struct {
	char *url;
	pthread_t th;
	pthread_mutex_t mu;
	volatile int run, state;
	int started, qh, qc, ql[QN];
	uint8_t *q[QN];
} rtsp;

#define R ((rtsp *)(intptr_t)h)

static int intr(void *o)
{
	return !((rtsp *)o)->run;
}

/* queues one access unit, the parameter sets ps first when it is a key frame without them */
static void put(rtsp *r, const uint8_t *p, int n, const uint8_t *ps, int psn)
{
	int m = ab_types(p, n), l = 0;
	uint8_t *o = malloc(2 * (n + psn) + 16);
	if ((m & 1 << 5) && !(m & 1 << 7) && ps) l = ab_emit(ps, psn, o);
	l += ab_emit(p, n, o + l);
	while (r->run && r->qc == QN) usleep(10000);
	if (r->qc == QN) { /* stopping */
		free(o);
		return;
	}
	pthread_mutex_lock(&r->mu);
	r->q[(r->qh + r->qc) % QN] = o;
	r->ql[(r->qh + r->qc++) % QN] = l;
	r->state = 1;
	pthread_mutex_unlock(&r->mu);
}

static void *reader(void *o)
{
	rtsp *r = o;
	AVFormatContext *fc = avformat_alloc_context();
	AVDictionary *op = NULL;
	AVBSFContext *bsf = NULL;
	AVPacket *pk = av_packet_alloc();
	AVCodecParameters *cp;
	int vs = -1;
	fc->interrupt_callback = (AVIOInterruptCB){ intr, r };
	av_dict_set(&op, "rtsp_transport", "tcp", 0);
	av_dict_set(&op, "timeout", "5000000", 0);
	if (avformat_open_input(&fc, r->url, NULL, &op) < 0
			|| (vs = av_find_best_stream(fc, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0)) < 0) {
		r->state = 3;
		goto end;
	}
	cp = fc->streams[vs]->codecpar;
	if (cp->extradata_size && cp->extradata[0] == 1) { /* AVCC: to Annex-B */
		av_bsf_alloc(av_bsf_get_by_name("h264_mp4toannexb"), &bsf);
		avcodec_parameters_copy(bsf->par_in, cp);
		bsf->time_base_in = fc->streams[vs]->time_base;
		av_bsf_init(bsf);
	}
	r->state = 5;
	while (r->run && av_read_frame(fc, pk) >= 0) {
		if (pk->stream_index == vs && bsf) {
			av_bsf_send_packet(bsf, pk);
			while (av_bsf_receive_packet(bsf, pk) >= 0) {
				put(r, pk->data, pk->size, NULL, 0);
				av_packet_unref(pk);
			}
		} else if (pk->stream_index == vs)
			put(r, pk->data, pk->size, cp->extradata, cp->extradata_size);
		av_packet_unref(pk);
	}
	if (r->run) r->state = -9;
end:
	av_bsf_free(&bsf);
	av_packet_free(&pk);
	av_dict_free(&op);
	avformat_close_input(&fc);
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_stream_RtspStreamParser_Initialize(JNIEnv *e, jclass c, jstring url)
{
	rtsp *r = calloc(1, sizeof(rtsp));
	const char *u = (*e)->GetStringUTFChars(e, url, NULL);
	r->url = strdup(u);
	(*e)->ReleaseStringUTFChars(e, url, u);
	pthread_mutex_init(&r->mu, NULL);
	return (jlong)(intptr_t)r;
}

JNIEXPORT jint JNICALL Java_com_stream_RtspStreamParser_Play(JNIEnv *e, jclass c, jlong h)
{
	if (R->started) return 0;
	avformat_network_init();
	R->run = 1;
	R->state = 4;
	R->started = !pthread_create(&R->th, NULL, reader, R);
	return R->started ? 0 : -1;
}

/* ends the reader and drops what is queued */
JNIEXPORT jint JNICALL Java_com_stream_RtspStreamParser_Stop(JNIEnv *e, jclass c, jlong h)
{
	R->run = 0;
	if (R->started) pthread_join(R->th, NULL);
	R->started = 0;
	pthread_mutex_lock(&R->mu);
	for (; R->qc; R->qc--, R->qh = (R->qh + 1) % QN) free(R->q[R->qh]);
	pthread_mutex_unlock(&R->mu);
	R->state = 2;
	return 0;
}

JNIEXPORT void JNICALL Java_com_stream_RtspStreamParser_Destroy(JNIEnv *e, jclass c, jlong h)
{
	if (!R) return;
	Java_com_stream_RtspStreamParser_Stop(e, c, h);
	pthread_mutex_destroy(&R->mu);
	free(R->url);
	free(R);
}

JNIEXPORT jint JNICALL Java_com_stream_RtspStreamParser_GetStatu(JNIEnv *e, jclass c, jlong h)
{
	return R->state;
}

/* one access unit at index 0 of the buffer: its length, 0 when none (or too big: dropped) */
JNIEXPORT jint JNICALL Java_com_stream_RtspStreamParser_GetOneFrame(JNIEnv *e, jclass c, jlong h, jobject bb)
{
	uint8_t *o = NULL;
	int l = 0;
	pthread_mutex_lock(&R->mu);
	if (R->qc) {
		o = R->q[R->qh];
		l = R->ql[R->qh];
		R->qh = (R->qh + 1) % QN;
		R->qc--;
	}
	pthread_mutex_unlock(&R->mu);
	l = o ? jb_write(e, bb, o, l) : 0;
	free(o);
	return l;
}
