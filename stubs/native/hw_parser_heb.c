/*
 * Stand-in for the maker's native HEB parser (Java bridge com.gardanex.parser.heb.HebParser). The
 * maker's heb format is not decoded here; this stand-in reads a plain format of its own:
 *   "HEB <pages> <width> <height>\n"
 *   then for each page:
 *   "page <image bytes> <sub-book bytes> <hot areas>\n"
 *   one line per hot area: "area <content index> <n> x1 y1 ... xn yn <tip>\n" (a polygon of n
 *       points in page pixels; the tip, UTF-8, runs to the end of the line)
 *   the page's picture (PNG or JPEG), then its sub-book (an EPUB; 0 bytes for none)
 * GetAreaDataInfoByCoordinate finds the hot area at a point of a page: 0 and tip, itemnum = {area
 * index on the page, content index}, pts = {n, x1, y1, ...}; 2 with pts[0] = n when pts holds fewer
 * than 2n+1 ints; 1 when no area is there. CreateEpubFile writes a page's sub-book to a file.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	int index, n, *pts;
	char *tip;
} Area;

typedef struct {
	long image, image_len, book, book_len;
	int nareas;
	Area *areas;
} Page;

static FILE *g_file;
static Page *g_pages;
static int g_count;

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_gardanex_parser_heb_HebParser_##name

static void close_book(void)
{
	for (int i = 0; i < g_count; i++) {
		for (int k = 0; k < g_pages[i].nareas; k++) {
			free(g_pages[i].areas[k].pts);
			free(g_pages[i].areas[k].tip);
		}
		free(g_pages[i].areas);
	}
	free(g_pages);
	g_pages = NULL;
	g_count = 0;
	if (g_file != NULL)
		fclose(g_file);
	g_file = NULL;
}

/* info gets {pages, width, height}; 0 ok, 1 for a file that is not in this format */
JNI(jint, OpenBook)(JNIEnv *env, jclass c, jstring jpath, jintArray info)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	jint head[3];
	char line[4096];
	int i, k, j, ok;
	close_book();
	g_file = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	ok = g_file != NULL && fscanf(g_file, "HEB %d %d %d", &head[0], &head[1], &head[2]) == 3 && head[0] > 0
			&& fgetc(g_file) == '\n' && (g_pages = calloc(head[0], sizeof(Page))) != NULL;
	for (i = 0; ok && i < head[0]; i++, g_count++) {
		Page *p = &g_pages[i];
		ok = fscanf(g_file, "page %ld %ld %d", &p->image_len, &p->book_len, &p->nareas) == 3
				&& fgetc(g_file) == '\n' && p->nareas >= 0 && (p->areas = calloc(p->nareas + 1, sizeof(Area))) != NULL;
		for (k = 0; ok && k < p->nareas; k++) {
			Area *a = &p->areas[k];
			a->index = k;
			ok = fscanf(g_file, "area %d %d", &a->index, &a->n) == 2 && a->n > 0 && a->n < 10000
					&& (a->pts = malloc(2 * a->n * sizeof(int))) != NULL;
			for (j = 0; ok && j < 2 * a->n; j++)
				ok = fscanf(g_file, "%d", &a->pts[j]) == 1;
			if (ok && fgets(line, sizeof line, g_file) != NULL) {
				line[strcspn(line, "\r\n")] = 0;
				a->tip = strdup(line[0] == ' ' ? line + 1 : line);
			} else {
				ok = 0;
			}
		}
		p->image = ftell(g_file);
		p->book = p->image + p->image_len;
		ok = ok && fseek(g_file, p->book + p->book_len, SEEK_SET) == 0;
	}
	if (!ok) {
		close_book();
		return 1;
	}
	(*env)->SetIntArrayRegion(env, info, 0, 3, head);
	return 0;
}

static jbyteArray read_part(JNIEnv *env, long off, long len)
{
	char *buf = len > 0 ? malloc(len) : NULL;
	jbyteArray a = NULL;
	if (buf != NULL && fseek(g_file, off, SEEK_SET) == 0 && fread(buf, 1, len, g_file) == (size_t) len
			&& (a = (*env)->NewByteArray(env, len)) != NULL)
		(*env)->SetByteArrayRegion(env, a, 0, len, (jbyte *) buf);
	free(buf);
	return a;
}

/* the page's picture as encoded bytes, null when there is none */
JNI(jbyteArray, GetPageImage)(JNIEnv *env, jclass c, jint page)
{
	return page >= 0 && page < g_count ? read_part(env, g_pages[page].image, g_pages[page].image_len) : NULL;
}

JNI(jboolean, HasEpubFile)(JNIEnv *env, jclass c, jint page)
{
	return page >= 0 && page < g_count && g_pages[page].book_len > 0;
}

/* 0 when the page's sub-book was written to path */
JNI(jint, CreateEpubFile)(JNIEnv *env, jclass c, jstring jpath, jint page)
{
	jbyteArray a = page >= 0 && page < g_count ? read_part(env, g_pages[page].book, g_pages[page].book_len) : NULL;
	const char *path;
	FILE *f;
	int ok;
	if (a == NULL)
		return 1;
	path = (*env)->GetStringUTFChars(env, jpath, NULL);
	jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
	ok = (f = fopen(path, "wb")) != NULL && fwrite(b, 1, g_pages[page].book_len, f) == (size_t) g_pages[page].book_len;
	ok = f != NULL && fclose(f) == 0 && ok;
	(*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	return ok ? 0 : 1;
}

static int inside(const Area *a, int x, int y)
{
	int in = 0;
	for (int i = 0, j = a->n - 1; i < a->n; j = i++) {
		int xi = a->pts[2 * i], yi = a->pts[2 * i + 1], xj = a->pts[2 * j], yj = a->pts[2 * j + 1];
		if ((yi > y) != (yj > y) && x < (double) (xj - xi) * (y - yi) / (yj - yi) + xi)
			in = !in;
	}
	return in;
}

JNI(jint, GetAreaDataInfoByCoordinate)(JNIEnv *env, jclass c, jint page, jint x, jint y, jcharArray tip,
		jintArray itemnum, jintArray pts)
{
	Area *a = NULL;
	jint n;
	if (page < 0 || page >= g_count)
		return 1;
	for (int k = 0; k < g_pages[page].nareas && a == NULL; k++)
		if (inside(&g_pages[page].areas[k], x, y))
			a = &g_pages[page].areas[k];
	if (a == NULL)
		return 1;
	n = a->n;
	(*env)->SetIntArrayRegion(env, pts, 0, 1, &n);
	if ((*env)->GetArrayLength(env, pts) < 2 * n + 1)
		return 2;
	(*env)->SetIntArrayRegion(env, pts, 1, 2 * n, a->pts);
	jint items[2] = { (jint) (a - g_pages[page].areas), a->index };
	(*env)->SetIntArrayRegion(env, itemnum, 0, 2, items);
	jstring s = (*env)->NewStringUTF(env, a->tip);
	jsize len = (*env)->GetStringLength(env, s), cap = (*env)->GetArrayLength(env, tip);
	jchar *buf = calloc(cap + 1, sizeof(jchar));
	(*env)->GetStringRegion(env, s, 0, len < cap ? len : cap, buf);
	(*env)->SetCharArrayRegion(env, tip, 0, cap, buf);
	free(buf);
	return 0;
}

JNI(jstring, GetVersion)(JNIEnv *env, jclass c)
{
	return (*env)->NewStringUTF(env, "heb stand-in 1.0 (plain pages, hot areas, sub-books)");
}
