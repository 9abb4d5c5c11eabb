/*
 * Shared by the TXT and HTXT stand-ins (hw_parser_txt.c, hw_parser_htxt_virtualDevice.c): reads a file,
 * converts text to UTF-16 with iconv, and hands it to the bridge's
 * characterDataHandler(char[] ch, int start, int length, int[] paraIndex) in chunks. All chunks are
 * slices of one char[]; each chunk ends after a line end where it can, and paraIndex holds the
 * offsets, relative to start, of the '\n' that ends each of its paragraphs.
 */
#include <jni.h>
#include <iconv.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FEED_CHUNK 8192

static char *read_file(const char *path, size_t *n)
{
	FILE *f = fopen(path, "rb");
	char *buf = NULL;
	long len;
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
			&& (buf = malloc(len + 1)) != NULL && fread(buf, 1, len, f) != (size_t) len) {
		free(buf);
		buf = NULL;
	}
	fclose(f);
	if (buf != NULL)
		*n = len;
	return buf;
}

/* Converts n bytes in encoding from to UTF-16; returns the number of chars, or -1 if the bytes are
 * not valid in that encoding. */
static long to_utf16(const char *in, size_t n, const char *from, jchar **out)
{
	iconv_t cd = iconv_open("UTF-16LE", from);
	size_t cap = 2 * n + 4, left = cap, i;
	char *src = (char *) in, *buf, *dst;
	long count;
	if (cd == (iconv_t) -1)
		return -1;
	buf = dst = malloc(cap);
	if (buf == NULL || iconv(cd, &src, &n, &dst, &left) == (size_t) -1) {
		iconv_close(cd);
		free(buf);
		return -1;
	}
	iconv_close(cd);
	count = (cap - left) / 2;
	*out = malloc((count + 1) * sizeof(jchar));
	for (i = 0; i < (size_t) count; i++)
		(*out)[i] = (unsigned char) buf[2 * i] | ((unsigned char) buf[2 * i + 1] << 8);
	free(buf);
	return count;
}

static void feed_text(JNIEnv *env, jobject parser, const jchar *text, jsize n)
{
	jclass cls = (*env)->GetObjectClass(env, parser);
	jmethodID mid = (*env)->GetMethodID(env, cls, "characterDataHandler", "([CII[I)V");
	jcharArray arr;
	jint *idx;
	jsize start, len, cnt, k;
	if (mid == NULL || n <= 0 || (arr = (*env)->NewCharArray(env, n)) == NULL)
		return;
	(*env)->SetCharArrayRegion(env, arr, 0, n, text);
	idx = malloc(FEED_CHUNK * sizeof(jint));
	for (start = 0; start < n && !(*env)->ExceptionCheck(env); start += len) {
		len = n - start < FEED_CHUNK ? n - start : FEED_CHUNK;
		if (start + len < n) {
			for (k = len; k > 0 && text[start + k - 1] != '\n'; k--)
				;
			if (k > 0)
				len = k;
		}
		for (cnt = 0, k = 0; k < len; k++)
			if (text[start + k] == '\n')
				idx[cnt++] = k;
		if (cnt == 0)
			idx[cnt++] = len - 1; /* the bridges need one offset at least */
		jintArray para = (*env)->NewIntArray(env, cnt);
		(*env)->SetIntArrayRegion(env, para, 0, cnt, idx);
		(*env)->CallVoidMethod(env, parser, mid, arr, start, len, para);
		(*env)->DeleteLocalRef(env, para);
	}
	free(idx);
}
