/* Stand-in for the vendors' stream parser libraries: shared H.264 Annex-B code and ByteBuffer
   access for the parser stand-ins (their real formats are unknown; they read plain Annex-B). */
#include <stdlib.h>
#include <string.h>
#include "annexb.h"

static int find(const uint8_t *p, int i, int n)
{
	for (; i + 2 < n; i++)
		if (!p[i] && !p[i + 1] && p[i + 2] == 1) return i;
	return n;
}

/* next NAL from *i: returns its start code's index (-1 when none), payload at *s, length *l */
int ab_nal(const uint8_t *p, int n, int *i, int *s, int *l)
{
	int k = find(p, *i, n), e;
	if (k >= n) return -1;
	*s = k + 3;
	e = *i = find(p, *s, n);
	while (e > *s && !p[e - 1]) e--;
	*l = e - *s;
	return k;
}

/* bit t set for each NAL type t present */
int ab_types(const uint8_t *p, int n)
{
	int i = 0, s, l, m = 0;
	while (ab_nal(p, n, &i, &s, &l) >= 0)
		if (l) m |= 1 << (p[s] & 31);
	return m;
}

/* copies the NALs, AUDs left out, each behind a 4-byte start code; o needs 2n+8 bytes */
int ab_emit(const uint8_t *p, int n, uint8_t *o)
{
	int i = 0, s, l, m = 0;
	while (ab_nal(p, n, &i, &s, &l) >= 0) {
		if (!l || (p[s] & 31) == 9) continue;
		memcpy(o + m, "\0\0\0\1", 4);
		memcpy(o + m + 4, p + s, l);
		m += 4 + l;
	}
	return m;
}

/* length of the first whole access unit (complete once the next one's first NAL has begun) */
static int au(const uint8_t *p, int n)
{
	int i = 0, k, s, l, t, vcl = 0;
	while ((k = ab_nal(p, n, &i, &s, &l)) >= 0) {
		if (s >= n) return 0;
		t = p[s] & 31;
		if (t == 1 || t == 5) {
			if (s + 1 >= n) return 0;
			if (vcl && (p[s + 1] & 0x80)) break; /* first_mb_in_slice 0: a new picture */
			vcl = 1;
		} else if (vcl && (t == 6 || t == 7 || t == 8 || t == 9 || (t >= 14 && t <= 18)))
			break;
	}
	if (k < 0) return 0;
	return p[k - 1] ? k : k - 1; /* a 4-byte start code's zero goes with the next unit */
}

static int call(JNIEnv *e, jobject o, const char *m)
{
	jclass c = (*e)->GetObjectClass(e, o);
	return (*e)->CallIntMethod(e, o, (*e)->GetMethodID(e, c, m, "()I"));
}

static jbyteArray arr(JNIEnv *e, jobject bb)
{
	jclass c = (*e)->GetObjectClass(e, bb);
	return (*e)->CallObjectMethod(e, bb, (*e)->GetMethodID(e, c, "array", "()[B"));
}

/* appends the buffer's bytes from position to limit; returns how many */
int ab_input(JNIEnv *e, abuf *b, jobject bb)
{
	uint8_t *d = (*e)->GetDirectBufferAddress(e, bb);
	int pos = call(e, bb, "position"), n = call(e, bb, "limit") - pos;
	if (n <= 0) return 0;
	if (b->n + n > b->cap) b->d = realloc(b->d, b->cap = 2 * (b->n + n));
	if (d) memcpy(b->d + b->n, d + pos, n);
	else (*e)->GetByteArrayRegion(e, arr(e, bb), call(e, bb, "arrayOffset") + pos, n, (jbyte *)b->d + b->n);
	b->n += n;
	return n;
}

/* writes n bytes at index 0 of the buffer; returns n, 0 when they don't fit its capacity */
int jb_write(JNIEnv *e, jobject bb, const uint8_t *s, int n)
{
	uint8_t *d = (*e)->GetDirectBufferAddress(e, bb);
	if (n > (d ? (*e)->GetDirectBufferCapacity(e, bb) : call(e, bb, "capacity"))) return 0;
	if (d) memcpy(d, s, n);
	else (*e)->SetByteArrayRegion(e, arr(e, bb), call(e, bb, "arrayOffset"), n, (const jbyte *)s);
	return n;
}

/* moves the next access unit into out; returns its length, 0 when none is whole yet. *key: it
   holds an IDR; *at: its offset in the input; frames counts the units taken (too big ones too) */
int ab_take(JNIEnv *e, abuf *b, jobject out, int *key, long long *at)
{
	int n, m, r = 0;
	while (!r && (n = au(b->d, b->n)) > 0) {
		uint8_t *o = malloc(2 * n + 8);
		m = ab_emit(b->d, n, o);
		*key = ab_types(b->d, n) >> 5 & 1;
		*at = b->off;
		memmove(b->d, b->d + n, b->n -= n);
		b->off += n;
		if (m) b->frames++, r = jb_write(e, out, o, m);
		free(o);
	}
	return r;
}
