/*
 * Stand-in for the maker's native PDF engine libhw_parser_pdf.so (Java bridge
 * com.gardanex.parser.pdf.PdfParser); hands the work on to Debian's poppler-glib and cairo.
 * The bridge's byte[256] handle holds a pointer to this file's Pdf state. Return codes as in
 * PdfErrorCode: 0 ok, 1 bad parameter, 2 encrypted (not opened), 5 render failed.
 * Fonts: poppler finds fonts through fontconfig, so the environment and default-font calls only
 * succeed; GetFontNameList names fontconfig's generic families.
 * Outline (GetContentInfo): nPage of an entry is the 0-based page index of its destination, and
 * GetPageIdxOfBookMark gives it back when it is a page of the book (-1 otherwise).
 * Search: SearchFirstInPage finds all hits on the page and returns the first as a Rect[] (one rect
 * per hit) scaled into the device rect; SearchNextInPage returns the next, null after the last.
 * ParsePageJPG writes the page as a PNG file (cairo writes no JPEG); the reader decodes either.
 * Only the natives that the app's code reaches are given.
 */
#include <jni.h>
#include <poppler.h>
#include <cairo.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	PopplerDocument *doc;
	GList *hits, *next; /* PopplerRectangle list of the last search, next one to return */
	double width, height; /* size of the searched page */
} Pdf;

static Pdf *get_pdf(JNIEnv *env, jbyteArray handle)
{
	Pdf *p = NULL;
	(*env)->GetByteArrayRegion(env, handle, 0, sizeof p, (jbyte *) &p);
	return p;
}

static void set_pdf(JNIEnv *env, jbyteArray handle, Pdf *p)
{
	(*env)->SetByteArrayRegion(env, handle, 0, sizeof p, (jbyte *) &p);
}

static PopplerPage *get_page(JNIEnv *env, jbyteArray handle, jint idx)
{
	Pdf *p = get_pdf(env, handle);
	if (p == NULL || idx < 0 || idx >= poppler_document_get_n_pages(p->doc))
		return NULL;
	return poppler_document_get_page(p->doc, idx);
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_gardanex_parser_pdf_PdfParser_##name

JNI(jint, InitEnvironment)(JNIEnv *env, jclass c, jobject info, jbyteArray h) { return 0; }
JNI(void, CleanEnvironment)(JNIEnv *env, jclass c, jbyteArray h) { }
JNI(jint, SetDefFont)(JNIEnv *env, jclass c, jstring n, jint f) { return 1; }
JNI(jint, SetSimplifiedChineseDefFont)(JNIEnv *env, jclass c, jstring n, jint f) { return 1; }

JNI(jobjectArray, GetFontNameList)(JNIEnv *env, jclass c)
{
	const char *names[] = { "Sans", "Monospace" };
	jobjectArray a = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < 2; i++)
		(*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, names[i]));
	return a;
}

JNI(jint, DestroyParser)(JNIEnv *env, jclass c, jbyteArray h)
{
	Pdf *p = get_pdf(env, h);
	if (p == NULL)
		return 1;
	g_list_free_full(p->hits, (GDestroyNotify) poppler_rectangle_free);
	g_object_unref(p->doc);
	free(p);
	set_pdf(env, h, NULL);
	return 0;
}

static jint open_doc(JNIEnv *env, jstring jpath, jstring jpass, jbyteArray h)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	const char *pass = jpass != NULL ? (*env)->GetStringUTFChars(env, jpass, NULL) : NULL;
	char *full = realpath(path, NULL);
	gchar *uri = full != NULL ? g_filename_to_uri(full, NULL, NULL) : NULL;
	GError *err = NULL;
	PopplerDocument *doc = uri != NULL ? poppler_document_new_from_file(uri, pass, &err) : NULL;
	jint ret = doc != NULL ? 0 : (err != NULL && err->code == POPPLER_ERROR_ENCRYPTED ? 2 : 1);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (pass != NULL)
		(*env)->ReleaseStringUTFChars(env, jpass, pass);
	free(full);
	g_free(uri);
	if (err != NULL)
		g_error_free(err);
	Java_com_gardanex_parser_pdf_PdfParser_DestroyParser(env, NULL, h);
	if (doc != NULL) {
		Pdf *p = calloc(1, sizeof *p);
		p->doc = doc;
		set_pdf(env, h, p);
	}
	return ret;
}

JNI(jint, InitParser)(JNIEnv *env, jclass c, jstring path, jbyteArray h)
{
	return open_doc(env, path, NULL, h);
}

/* 0 only when the password opens the document; a wrong one gives 2 */
JNI(jint, ParseEncryptedDocument)(JNIEnv *env, jclass c, jstring path, jstring pass, jbyteArray h)
{
	return pass == NULL ? 2 : open_doc(env, path, pass, h);
}

JNI(jint, GetPageCount)(JNIEnv *env, jclass c, jbyteArray h)
{
	Pdf *p = get_pdf(env, h);
	return p != NULL ? poppler_document_get_n_pages(p->doc) : 0;
}

/* pageSize gets the page's width and height in points */
JNI(jint, GetPageSize)(JNIEnv *env, jclass c, jint idx, jintArray size, jbyteArray h)
{
	PopplerPage *page = get_page(env, h, idx);
	double w, hh;
	jint s[2];
	if (page == NULL || size == NULL || (*env)->GetArrayLength(env, size) < 2)
		return 1;
	poppler_page_get_size(page, &w, &hh);
	g_object_unref(page);
	s[0] = (jint) (w + 0.5);
	s[1] = (jint) (hh + 0.5);
	(*env)->SetIntArrayRegion(env, size, 0, 2, s);
	return 0;
}

/* renders the page stretched over width x height on white */
static cairo_surface_t *render(JNIEnv *env, jbyteArray h, jint idx, int width, int height)
{
	PopplerPage *page = get_page(env, h, idx);
	cairo_surface_t *s;
	cairo_t *cr;
	double w, hh;
	if (page == NULL || width <= 0 || height <= 0)
		return NULL;
	s = cairo_image_surface_create(CAIRO_FORMAT_ARGB32, width, height);
	cr = cairo_create(s);
	cairo_set_source_rgb(cr, 1, 1, 1);
	cairo_paint(cr);
	poppler_page_get_size(page, &w, &hh);
	cairo_scale(cr, width / w, height / hh);
	poppler_page_render(page, cr);
	cairo_destroy(cr);
	g_object_unref(page);
	cairo_surface_flush(s);
	return s;
}

JNI(jint, ParsePageJPG)(JNIEnv *env, jclass c, jint idx, jint width, jint height, jstring jpath, jbyteArray h)
{
	cairo_surface_t *s = render(env, h, idx, width, height);
	const char *path;
	jint ret;
	if (s == NULL)
		return 1;
	path = (*env)->GetStringUTFChars(env, jpath, NULL);
	ret = cairo_surface_write_to_png(s, path) == CAIRO_STATUS_SUCCESS ? 0 : 5;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	cairo_surface_destroy(s);
	return ret;
}

/* fills the whole android.graphics.Bitmap through its getWidth/getHeight/setPixels */
JNI(jint, ParsePageBitmap)(JNIEnv *env, jclass c, jobject bitmap, jint idx, jbyteArray h)
{
	jclass bc;
	jint w, hh, y;
	cairo_surface_t *s;
	jintArray px;
	if (bitmap == NULL)
		return 1;
	bc = (*env)->GetObjectClass(env, bitmap);
	w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
	hh = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
	if ((s = render(env, h, idx, w, hh)) == NULL)
		return 1;
	px = (*env)->NewIntArray(env, w * hh);
	for (y = 0; px != NULL && y < hh; y++) /* ARGB32 is 0xAARRGGBB, opaque here, as Android's ints */
		(*env)->SetIntArrayRegion(env, px, y * w, w,
				(jint *) (cairo_image_surface_get_data(s) + y * cairo_image_surface_get_stride(s)));
	cairo_surface_destroy(s);
	if (px == NULL)
		return 5;
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V"),
			px, 0, w, 0, 0, w, hh);
	return (*env)->ExceptionCheck(env) ? 5 : 0;
}

/* a rect in page points (origin top left) scaled into the device rect */
static jobject device_rect(JNIEnv *env, jobject dev, double x1, double y1, double x2, double y2,
		double pw, double ph)
{
	jclass rc = (*env)->FindClass(env, "android/graphics/Rect");
	jint l = 0, t = 0, r = (jint) pw, b = (jint) ph;
	if (dev != NULL) {
		l = (*env)->GetIntField(env, dev, (*env)->GetFieldID(env, rc, "left", "I"));
		t = (*env)->GetIntField(env, dev, (*env)->GetFieldID(env, rc, "top", "I"));
		r = (*env)->GetIntField(env, dev, (*env)->GetFieldID(env, rc, "right", "I"));
		b = (*env)->GetIntField(env, dev, (*env)->GetFieldID(env, rc, "bottom", "I"));
	}
	if (r <= l || b <= t) { /* an empty device rect keeps page points */
		l = t = 0;
		r = (jint) pw;
		b = (jint) ph;
	}
	double sx = (r - l) / pw, sy = (b - t) / ph;
	return (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "(IIII)V"),
			(jint) (l + x1 * sx), (jint) (t + y1 * sy), (jint) (l + x2 * sx + 0.5), (jint) (t + y2 * sy + 0.5));
}

static jobjectArray next_hit(JNIEnv *env, Pdf *p, jobject dev)
{
	PopplerRectangle *r;
	jobjectArray a;
	if (p == NULL || p->next == NULL)
		return NULL;
	r = p->next->data;
	p->next = p->next->next;
	a = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "android/graphics/Rect"), NULL);
	/* find_text gives y from the bottom of the page */
	(*env)->SetObjectArrayElement(env, a, 0, device_rect(env, dev, r->x1, p->height - r->y2, r->x2,
			p->height - r->y1, p->width, p->height));
	return a;
}

JNI(jobjectArray, SearchFirstInPage)(JNIEnv *env, jclass c, jstring jsearch, jint idx, jint matchCase,
		jint wholeWord, jobject dev, jbyteArray h)
{
	Pdf *p = get_pdf(env, h);
	PopplerPage *page = get_page(env, h, idx);
	const char *search;
	if (page == NULL || jsearch == NULL)
		return NULL;
	search = (*env)->GetStringUTFChars(env, jsearch, NULL);
	g_list_free_full(p->hits, (GDestroyNotify) poppler_rectangle_free);
	p->hits = p->next = poppler_page_find_text_with_options(page, search,
			(matchCase ? POPPLER_FIND_CASE_SENSITIVE : 0) | (wholeWord ? POPPLER_FIND_WHOLE_WORDS_ONLY : 0));
	poppler_page_get_size(page, &p->width, &p->height);
	(*env)->ReleaseStringUTFChars(env, jsearch, search);
	g_object_unref(page);
	return next_hit(env, p, dev);
}

JNI(jobjectArray, SearchNextInPage)(JNIEnv *env, jclass c, jobject dev, jbyteArray h)
{
	return next_hit(env, get_pdf(env, h), dev);
}

static jobjectArray outline(JNIEnv *env, PopplerDocument *doc, PopplerIndexIter *it)
{
	jclass cc = (*env)->FindClass(env, "com/gardanex/parser/pdf/ContentInfo");
	jfieldID ftitle = (*env)->GetFieldID(env, cc, "strTitle", "Ljava/lang/String;");
	jfieldID fpage = (*env)->GetFieldID(env, cc, "nPage", "I");
	jfieldID fsub = (*env)->GetFieldID(env, cc, "subContents", "[Lcom/gardanex/parser/pdf/ContentInfo;");
	jsize n = 0, i = 0;
	PopplerIndexIter *k = poppler_index_iter_copy(it);
	jobjectArray a;
	do
		n++;
	while (poppler_index_iter_next(k));
	poppler_index_iter_free(k);
	a = (*env)->NewObjectArray(env, n, cc, NULL);
	do {
		PopplerAction *act = poppler_index_iter_get_action(it);
		PopplerIndexIter *child = poppler_index_iter_get_child(it);
		jobject e = (*env)->AllocObject(env, cc);
		jint page = -1;
		if (act->type == POPPLER_ACTION_GOTO_DEST && act->goto_dest.dest != NULL) {
			PopplerDest *d = act->goto_dest.dest;
			if (d->type == POPPLER_DEST_NAMED && (d = poppler_document_find_dest(doc, d->named_dest)) != NULL) {
				page = d->page_num - 1;
				poppler_dest_free(d);
			} else if (d->type != POPPLER_DEST_NAMED) {
				page = d->page_num - 1;
			}
		}
		(*env)->SetObjectField(env, e, ftitle, (*env)->NewStringUTF(env, act->any.title != NULL ? act->any.title : ""));
		(*env)->SetIntField(env, e, fpage, page);
		if (child != NULL) {
			(*env)->SetObjectField(env, e, fsub, outline(env, doc, child));
			poppler_index_iter_free(child);
		}
		poppler_action_free(act);
		(*env)->SetObjectArrayElement(env, a, i++, e);
		(*env)->DeleteLocalRef(env, e);
	} while (poppler_index_iter_next(it));
	return a;
}

/* the outline as a ContentInfo[] (runtime type), null for a book without one */
JNI(jobjectArray, GetContentInfo)(JNIEnv *env, jclass c, jbyteArray h)
{
	Pdf *p = get_pdf(env, h);
	PopplerIndexIter *it = p != NULL ? poppler_index_iter_new(p->doc) : NULL;
	jobjectArray a;
	if (it == NULL)
		return NULL;
	a = outline(env, p->doc, it);
	poppler_index_iter_free(it);
	return a;
}

JNI(jint, GetPageIdxOfBookMark)(JNIEnv *env, jclass c, jint mark, jbyteArray h)
{
	Pdf *p = get_pdf(env, h);
	return p != NULL && mark >= 0 && mark < poppler_document_get_n_pages(p->doc) ? mark : -1;
}

/* the page's text as a Sentence: sentence = text, rects = one rect per char in the device rect */
JNI(jobject, GetPageText)(JNIEnv *env, jclass c, jint idx, jobject dev, jbyteArray h)
{
	PopplerPage *page = get_page(env, h, idx);
	jclass sc = (*env)->FindClass(env, "com/gardanex/parser/pdf/Sentence");
	PopplerRectangle *rects = NULL;
	guint n = 0, i;
	double w, hh;
	char *text;
	jobject s;
	jobjectArray a;
	if (page == NULL)
		return NULL;
	text = poppler_page_get_text(page);
	poppler_page_get_text_layout(page, &rects, &n);
	poppler_page_get_size(page, &w, &hh);
	a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "android/graphics/Rect"), NULL);
	for (i = 0; i < n; i++) {
		jobject r = device_rect(env, dev, rects[i].x1, rects[i].y1, rects[i].x2, rects[i].y2, w, hh);
		(*env)->SetObjectArrayElement(env, a, i, r);
		(*env)->DeleteLocalRef(env, r);
	}
	s = (*env)->AllocObject(env, sc);
	(*env)->SetObjectField(env, s, (*env)->GetFieldID(env, sc, "sentence", "Ljava/lang/String;"),
			(*env)->NewStringUTF(env, text != NULL ? text : ""));
	(*env)->SetObjectField(env, s, (*env)->GetFieldID(env, sc, "rects", "[Landroid/graphics/Rect;"), a);
	g_free(text);
	g_free(rects);
	g_object_unref(page);
	return s;
}

JNI(jstring, GetVersion)(JNIEnv *env, jclass c)
{
	char v[64];
	snprintf(v, sizeof v, "pdf stand-in 1.0 (poppler %s)", poppler_get_version());
	return (*env)->NewStringUTF(env, v);
}
