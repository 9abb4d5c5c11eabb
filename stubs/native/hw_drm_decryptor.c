/*
 * Stand-in for the maker's DRM library libhw_drm_decryptor.so (Java bridge
 * com.gardanex.drmsdk.DRMDecryptor). It never decrypts. InitEpub reads the book's zip directory and
 * notes the entries the book marks as encrypted (bit 0 of the entry's general purpose flags);
 * IsEpubEncrypted tells whether the book has any, IsFileEncrypted whether the named entry is one.
 * Decrypt always fails (-1) and Decompression then gives no bytes, so an encrypted entry reads as
 * an error while a plain book opens. CloseEpub forgets the book. The Start/End calls hand out and
 * take back session numbers.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *g_marked; /* names of the entries marked encrypted, each ended by '\0' */
static size_t g_size;

static unsigned rd(const unsigned char *p, int n)
{
	unsigned v = 0;
	while (n-- > 0)
		v = (v << 8) | p[n];
	return v;
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_gardanex_drmsdk_DRMDecryptor_##name

JNI(void, CloseEpub)(JNIEnv *env, jclass c)
{
	free(g_marked);
	g_marked = NULL;
	g_size = 0;
}

/* 0 when the zip directory was read, 1 otherwise */
JNI(jint, InitEpub)(JNIEnv *env, jclass c, jstring jpath)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	FILE *f = fopen(path, "rb");
	unsigned char *b = NULL;
	long n = -1, i;
	size_t pos, end;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	Java_com_gardanex_drmsdk_DRMDecryptor_CloseEpub(env, c);
	if (f == NULL)
		return 1;
	if (fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) >= 22 && fseek(f, 0, SEEK_SET) == 0
			&& (b = malloc(n)) != NULL && fread(b, 1, n, f) != (size_t) n)
		n = -1;
	fclose(f);
	for (i = n - 22; i >= 0 && rd(b + i, 4) != 0x06054b50; i--) /* end of central directory */
		;
	if (i < 0 || (pos = rd(b + i + 16, 4)) > (size_t) i) {
		free(b);
		return 1;
	}
	g_marked = malloc(i - pos + 1);
	for (end = i; pos + 46 <= end && rd(b + pos, 4) == 0x02014b50;
			pos += 46 + rd(b + pos + 28, 2) + rd(b + pos + 30, 2) + rd(b + pos + 32, 2)) {
		size_t len = rd(b + pos + 28, 2);
		if ((rd(b + pos + 8, 2) & 1) && pos + 46 + len <= end) {
			memcpy(g_marked + g_size, b + pos + 46, len);
			g_marked[g_size + len] = 0;
			g_size += len + 1;
		}
	}
	free(b);
	return 0;
}

JNI(jboolean, IsEpubEncrypted)(JNIEnv *env, jclass c)
{
	return g_size > 0;
}

JNI(jboolean, IsFileEncrypted)(JNIEnv *env, jclass c, jstring jname)
{
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	jboolean found = JNI_FALSE;
	for (size_t p = 0; p < g_size && !found; p += strlen(g_marked + p) + 1)
		found = strcmp(g_marked + p, name) == 0;
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return found;
}

JNI(jint, Decrypt)(JNIEnv *env, jclass c, jint index, jbyteArray in, jint offset, jint length, jint size,
		jbyteArray out, jint counter)
{
	return -1;
}

JNI(jint, Decompression)(JNIEnv *env, jclass c, jint index, jbyteArray data, jint count, jint size,
		jbyteArray out)
{
	return 0;
}

static jint g_session;

JNI(jint, StartCount)(JNIEnv *env, jclass c) { return ++g_session; }
JNI(jint, StartDecompression)(JNIEnv *env, jclass c) { return ++g_session; }
JNI(jint, StartDecrypt)(JNIEnv *env, jclass c) { return ++g_session; }
JNI(jint, EndCount)(JNIEnv *env, jclass c, jint index) { return 0; }
JNI(jint, EndDecompression)(JNIEnv *env, jclass c, jint index) { return 0; }
JNI(jint, EndDecrypt)(JNIEnv *env, jclass c, jint index) { return 0; }
