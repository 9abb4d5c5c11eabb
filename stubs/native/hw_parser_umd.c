/*
 * Stand-in for the maker's native UMD parser libhw_parser_umd.so (Java bridge
 * com.gardanex.parser.umd.UmdParser). Reads the UMD container: the magic 89 9B 9A DE, then
 *   '#' segments: uint16 type, uint8 flag, uint8 total length (5-byte head included), data
 *       (1 book type, 2 title, 3 author ... 9 vendor as UTF-16LE, 0x0B content length,
 *        0x81..0x87 end with a uint32 id that names the '$' block holding their data:
 *        0x83 chapter offsets, 0x84 chapter titles, 0x81 block list, 0x82 cover, 0x87 pages)
 *   '$' blocks: uint32 id, uint32 total length (9-byte head included), data; a block that belongs
 *       to no segment is a zlib-compressed piece of the text (UTF-16LE, U+2029 ends a paragraph).
 * Parser inflates the text and calls back UmdParser.startElementHandler, characterDataHandler and
 * endElementHandler once per paragraph; a chapter start (from 0x83) also starts a paragraph.
 * Returns 0, 1 for a file that is no UMD or is cut short, 2 when memory runs out.
 * Only Parser, DestroyUmd and GetVersion are given: the other natives are reached from no job.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

static unsigned char *g_text; /* inflated text, UTF-16LE */
static size_t g_len, g_cap;
static uint32_t *g_chapters;
static size_t g_nchapters;

static uint32_t u32(const unsigned char *p)
{
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24);
}

static int inflate_block(const unsigned char *in, size_t n)
{
	z_stream zs;
	int r;
	memset(&zs, 0, sizeof zs);
	if (inflateInit(&zs) != Z_OK)
		return 2;
	zs.next_in = (unsigned char *) in;
	zs.avail_in = n;
	do {
		if (g_cap - g_len < 0x10000) {
			unsigned char *p = realloc(g_text, g_cap * 2 + 0x10000);
			if (p == NULL) {
				r = Z_MEM_ERROR;
				break;
			}
			g_text = p;
			g_cap = g_cap * 2 + 0x10000;
		}
		zs.next_out = g_text + g_len;
		zs.avail_out = g_cap - g_len;
		r = inflate(&zs, Z_NO_FLUSH);
		g_len = zs.next_out - g_text;
	} while (r == Z_OK);
	inflateEnd(&zs);
	return r == Z_STREAM_END ? 0 : (r == Z_MEM_ERROR ? 2 : 1);
}

JNIEXPORT void JNICALL Java_com_gardanex_parser_umd_UmdParser_DestroyUmd(JNIEnv *env, jclass cls)
{
	free(g_text);
	free(g_chapters);
	g_text = NULL;
	g_chapters = NULL;
	g_len = g_cap = g_nchapters = 0;
}

static int read_umd(const unsigned char *b, size_t n)
{
	size_t pos = 4, len;
	int pending = 0, r;
	uint32_t pending_id = 0;
	if (n < 4 || u32(b) != 0xDE9A9B89u)
		return 1;
	while (pos < n) {
		if (b[pos] == '#' && pos + 5 <= n) {
			unsigned type = b[pos + 1] | (b[pos + 2] << 8);
			len = b[pos + 4];
			if (len < 5 || len > n - pos)
				return 1;
			pending = type >= 0x81 && type <= 0x87 && len >= 9 ? (int) type : 0;
			if (pending)
				pending_id = u32(b + pos + len - 4);
		} else if (b[pos] == '$' && pos + 9 <= n) {
			len = u32(b + pos + 5);
			if (len < 9 || len > n - pos)
				return 1;
			if (pending && u32(b + pos + 1) == pending_id) {
				if (pending == 0x83 && g_chapters == NULL) {
					g_nchapters = (len - 9) / 4;
					if ((g_chapters = malloc(g_nchapters * 4 + 4)) == NULL)
						return 2;
					for (size_t i = 0; i < g_nchapters; i++)
						g_chapters[i] = u32(b + pos + 9 + 4 * i);
				}
				pending = 0;
			} else if ((r = inflate_block(b + pos + 9, len - 9)) != 0) {
				return r;
			}
		} else {
			return 1;
		}
		pos += len;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gardanex_parser_umd_UmdParser_Parser(JNIEnv *env, jclass cls, jobject umd,
		jstring jpath)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	FILE *f = fopen(path, "rb");
	unsigned char *buf = NULL;
	long n = -1;
	int ret;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (f == NULL)
		return 1;
	if (fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
			&& (buf = malloc(n + 1)) != NULL && fread(buf, 1, n, f) != (size_t) n)
		n = -1;
	fclose(f);
	Java_com_gardanex_parser_umd_UmdParser_DestroyUmd(env, cls);
	ret = buf == NULL ? 2 : n < 0 ? 1 : read_umd(buf, n);
	free(buf);
	if (ret != 0)
		return ret;

	jsize count = g_len / 2, i, start, end;
	jclass pc = (*env)->GetObjectClass(env, umd);
	jmethodID begin = (*env)->GetMethodID(env, pc, "startElementHandler", "()V");
	jmethodID data = (*env)->GetMethodID(env, pc, "characterDataHandler", "([CII)V");
	jmethodID finish = (*env)->GetMethodID(env, pc, "endElementHandler", "()V");
	jchar *text = malloc((count + 1) * sizeof(jchar));
	char *breaks = calloc(count + 1, 1);
	jcharArray arr = (*env)->NewCharArray(env, count);
	if (begin == NULL || data == NULL || finish == NULL || text == NULL || breaks == NULL || arr == NULL) {
		free(text);
		free(breaks);
		return 2;
	}
	for (i = 0; i < count; i++) {
		text[i] = g_text[2 * i] | (g_text[2 * i + 1] << 8);
		if (text[i] == 0x2029 || text[i] == '\n')
			breaks[i] = 1;
	}
	for (size_t c = 0; c < g_nchapters; c++)
		if (g_chapters[c] / 2 > 0 && g_chapters[c] / 2 <= (uint32_t) count)
			breaks[g_chapters[c] / 2 - 1] |= 2; /* the char before a chapter ends a paragraph */
	(*env)->SetCharArrayRegion(env, arr, 0, count, text);
	for (start = 0; start < count && !(*env)->ExceptionCheck(env); start = end + 1) {
		for (end = start; end < count && !breaks[end]; end++)
			;
		jsize stop = end < count && (breaks[end] & 1) ? end : (end < count ? end + 1 : end);
		while (stop > start && text[stop - 1] == '\r')
			stop--;
		if (stop > start) {
			(*env)->CallVoidMethod(env, umd, begin);
			(*env)->CallVoidMethod(env, umd, data, arr, start, stop - start);
			(*env)->CallVoidMethod(env, umd, finish);
		}
	}
	free(text);
	free(breaks);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_gardanex_parser_umd_UmdParser_GetVersion(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "umd stand-in 1.0 (zlib)");
}
