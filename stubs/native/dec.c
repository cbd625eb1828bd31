/* Stand-in for the vendors' H.264 decoder libraries: shared decoder code (libavcodec decodes,
   libswscale converts to bufferType 4: A,R,G,B bytes a pixel, rows from the top). */
#include <pthread.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include "dec.h"

typedef struct { AVCodecContext *c; AVFrame *f, *t; struct SwsContext *sws; uint8_t *rgb; int rgbn; } dec;

static dec *tab[16];
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static dec *get(int h)
{
	return h >= 0 && h < 16 ? tab[h] : NULL;
}

/* a handle >= 0, -1 on failure */
int dec_init(void)
{
	const AVCodec *k = avcodec_find_decoder(AV_CODEC_ID_H264);
	dec *d = calloc(1, sizeof(dec));
	int h;
	av_log_set_level(AV_LOG_FATAL);
	d->c = avcodec_alloc_context3(k);
	d->c->flags |= AV_CODEC_FLAG_LOW_DELAY;
	d->f = av_frame_alloc();
	d->t = av_frame_alloc();
	if (avcodec_open2(d->c, k, NULL) < 0) h = 16;
	else {
		pthread_mutex_lock(&mu);
		for (h = 0; h < 16 && tab[h]; h++);
		if (h < 16) tab[h] = d;
		pthread_mutex_unlock(&mu);
	}
	if (h < 16) return h;
	avcodec_free_context(&d->c);
	av_frame_free(&d->f);
	av_frame_free(&d->t);
	free(d);
	return -1;
}

int dec_end(int h)
{
	dec *d = get(h);
	if (!d) return -1;
	pthread_mutex_lock(&mu);
	tab[h] = NULL;
	pthread_mutex_unlock(&mu);
	avcodec_free_context(&d->c);
	av_frame_free(&d->f);
	av_frame_free(&d->t);
	sws_freeContext(d->sws);
	av_free(d->rgb);
	free(d);
	return 0;
}

/* decodes one access unit: w*h*4 when a picture came out, 0 when none, <0 on error */
int dec_decode(JNIEnv *e, int h, jbyteArray in, int len)
{
	dec *d = get(h);
	AVPacket *p;
	int r, got = 0;
	if (!d || !in) return -1;
	if (len > (*e)->GetArrayLength(e, in)) len = (*e)->GetArrayLength(e, in);
	if (len <= 0) return 0;
	p = av_packet_alloc();
	av_new_packet(p, len);
	(*e)->GetByteArrayRegion(e, in, 0, len, (jbyte *)p->data);
	r = avcodec_send_packet(d->c, p);
	av_packet_free(&p);
	while (avcodec_receive_frame(d->c, d->t) >= 0) {
		av_frame_unref(d->f);
		av_frame_move_ref(d->f, d->t);
		got = 1;
	}
	return got ? d->f->width * d->f->height * 4 : r < 0 ? -1 : 0;
}

/* the last picture into out as bufferType 4: bytes written, 0 without a picture, <0 on error */
int dec_rgb(JNIEnv *e, int h, jbyteArray out, int type)
{
	dec *d = get(h);
	int w, ht, n;
	if (!d || !out || type != 4) return -1;
	if (!d->f->data[0]) return 0;
	w = d->f->width;
	ht = d->f->height;
	n = w * ht * 4;
	if (n > (*e)->GetArrayLength(e, out)) return -2;
	d->sws = sws_getCachedContext(d->sws, w, ht, d->f->format, w, ht, AV_PIX_FMT_ARGB, SWS_POINT, NULL, NULL, NULL);
	if (!d->sws) return -1;
	if (n > d->rgbn) av_free(d->rgb), d->rgb = av_malloc((d->rgbn = n) + 64);
	sws_scale(d->sws, (const uint8_t *const *)d->f->data, d->f->linesize, 0, ht, &d->rgb, (int[]){ w * 4 });
	(*e)->SetByteArrayRegion(e, out, 0, n, (const jbyte *)d->rgb);
	return n;
}

int dec_w(int h)
{
	dec *d = get(h);
	return d ? d->f->width : 0;
}

int dec_h(int h)
{
	dec *d = get(h);
	return d ? d->f->height : 0;
}
