/*
 * Stand-in for the maker's native CHM parser libhw_parser_chm.so (Java bridge
 * com.gardanex.parser.chm.ChmParser); hands the work on to Debian's libchm, and to libxml2 for the
 * table of contents. The bridge's byte[256] handle holds a pointer to this file's Chm state.
 * InitParser opens the book and keeps the folder that files are taken out to; FindHhcFileName takes
 * out the book's first .hhc and gives its path inside the book ("/toc.hhc"); GetContent reads the
 * .hhc after the bridge has made XML of it: each <li> of the lists becomes a ContentInfoInner
 * with the <param> name/value pairs of its <object>, and the lists inside it (or right after it)
 * become its children (null for none). ParserHtmlFile takes out every .htm/.html file and gives
 * their paths inside the book; ParserSglHtmlFile takes out one file. Returns: 0 ok, 1 bad
 * parameter or missing file (ErrorCode).
 */
#include <jni.h>
#include <chm_lib.h>
#include <libxml/parser.h>
#include <libxml/tree.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

typedef struct {
	struct chmFile *chm;
	char dest[4096];
	char found[1024]; /* path of the .hhc, when FindHhcFileName has found one */
	JNIEnv *env;
	jobjectArray list; /* html paths gathered by ParserHtmlFile */
	jsize count;
} Chm;

static Chm *get_chm(JNIEnv *env, jbyteArray h)
{
	Chm *c = NULL;
	(*env)->GetByteArrayRegion(env, h, 0, sizeof c, (jbyte *) &c);
	return c;
}

static void set_chm(JNIEnv *env, jbyteArray h, Chm *c)
{
	(*env)->SetByteArrayRegion(env, h, 0, sizeof c, (jbyte *) &c);
}

/* writes the book's file at path to dst, making the folders it needs */
static int extract(struct chmFile *chm, const char *path, const char *dst)
{
	struct chmUnitInfo ui;
	char dir[4096], *s;
	unsigned char *buf;
	FILE *f;
	int ok;
	if (chm_resolve_object(chm, path, &ui) != CHM_RESOLVE_SUCCESS || strlen(dst) >= sizeof dir)
		return 1;
	strcpy(dir, dst);
	for (s = strchr(dir + 1, '/'); s != NULL; s = strchr(s + 1, '/')) {
		*s = 0;
		if (mkdir(dir, 0755) != 0 && errno != EEXIST)
			return 1;
		*s = '/';
	}
	buf = malloc(ui.length + 1);
	ok = buf != NULL && chm_retrieve_object(chm, &ui, buf, 0, ui.length) == (LONGINT64) ui.length
			&& (f = fopen(dst, "wb")) != NULL;
	if (ok) {
		ok = fwrite(buf, 1, ui.length, f) == ui.length;
		ok = fclose(f) == 0 && ok;
	}
	free(buf);
	return ok ? 0 : 1;
}

static int ends_with(const char *s, const char *ext)
{
	size_t n = strlen(s), e = strlen(ext);
	return n > e && strcasecmp(s + n - e, ext) == 0;
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_gardanex_parser_chm_ChmParser_##name

JNI(jint, DestroyParser)(JNIEnv *env, jclass cls, jbyteArray h)
{
	Chm *c = get_chm(env, h);
	if (c == NULL)
		return 1;
	chm_close(c->chm);
	free(c);
	set_chm(env, h, NULL);
	return 0;
}

JNI(jint, InitParser)(JNIEnv *env, jclass cls, jstring jfile, jstring jdest, jbyteArray h)
{
	const char *file = (*env)->GetStringUTFChars(env, jfile, NULL);
	const char *dest = (*env)->GetStringUTFChars(env, jdest, NULL);
	struct chmFile *chm = strlen(dest) < 4096 ? chm_open(file) : NULL;
	Chm *c = chm != NULL ? calloc(1, sizeof *c) : NULL;
	Java_com_gardanex_parser_chm_ChmParser_DestroyParser(env, cls, h);
	if (c != NULL) {
		c->chm = chm;
		strcpy(c->dest, dest);
		set_chm(env, h, c);
	}
	(*env)->ReleaseStringUTFChars(env, jfile, file);
	(*env)->ReleaseStringUTFChars(env, jdest, dest);
	return c != NULL ? 0 : 1;
}

static int find_hhc(struct chmFile *chm, struct chmUnitInfo *ui, void *ctx)
{
	Chm *c = ctx;
	if (!ends_with(ui->path, ".hhc") || strlen(ui->path) >= sizeof c->found)
		return CHM_ENUMERATOR_CONTINUE;
	strcpy(c->found, ui->path);
	return CHM_ENUMERATOR_SUCCESS;
}

JNI(jstring, FindHhcFileName)(JNIEnv *env, jclass cls, jbyteArray h)
{
	Chm *c = get_chm(env, h);
	char dst[8192];
	if (c == NULL)
		return NULL;
	c->found[0] = 0;
	chm_enumerate(c->chm, CHM_ENUMERATE_NORMAL | CHM_ENUMERATE_FILES, find_hhc, c);
	snprintf(dst, sizeof dst, "%s%s", c->dest, c->found);
	if (c->found[0] == 0 || extract(c->chm, c->found, dst) != 0)
		return NULL;
	return (*env)->NewStringUTF(env, c->found);
}

static int add_html(struct chmFile *chm, struct chmUnitInfo *ui, void *ctx)
{
	Chm *c = ctx;
	char dst[8192];
	if (ends_with(ui->path, ".htm") || ends_with(ui->path, ".html")) {
		snprintf(dst, sizeof dst, "%s%s", c->dest, ui->path);
		if (extract(chm, ui->path, dst) == 0) {
			if (c->list != NULL) {
				jstring s = (*c->env)->NewStringUTF(c->env, ui->path);
				(*c->env)->SetObjectArrayElement(c->env, c->list, c->count, s);
				(*c->env)->DeleteLocalRef(c->env, s);
			}
			c->count++;
		}
	}
	return CHM_ENUMERATOR_CONTINUE;
}

/* takes out every html file; gives their paths inside the book, null for a book without any */
JNI(jobjectArray, ParserHtmlFile)(JNIEnv *env, jclass cls, jbyteArray h)
{
	Chm *c = get_chm(env, h);
	jobjectArray a;
	if (c == NULL)
		return NULL;
	c->env = env;
	c->list = NULL;
	c->count = 0;
	chm_enumerate(c->chm, CHM_ENUMERATE_NORMAL | CHM_ENUMERATE_FILES, add_html, c);
	if (c->count == 0)
		return NULL;
	a = (*env)->NewObjectArray(env, c->count, (*env)->FindClass(env, "java/lang/String"), NULL);
	c->list = a;
	c->count = 0;
	chm_enumerate(c->chm, CHM_ENUMERATE_NORMAL | CHM_ENUMERATE_FILES, add_html, c);
	c->list = NULL;
	return a;
}

JNI(jint, ParserSglHtmlFile)(JNIEnv *env, jclass cls, jstring jsrc, jstring jdst, jbyteArray h)
{
	Chm *c = get_chm(env, h);
	const char *src, *dst;
	int ret;
	if (c == NULL || jsrc == NULL || jdst == NULL)
		return 1;
	src = (*env)->GetStringUTFChars(env, jsrc, NULL);
	dst = (*env)->GetStringUTFChars(env, jdst, NULL);
	ret = extract(c->chm, src, dst);
	(*env)->ReleaseStringUTFChars(env, jsrc, src);
	(*env)->ReleaseStringUTFChars(env, jdst, dst);
	return ret;
}

static int named(xmlNode *n, const char *name)
{
	return n->type == XML_ELEMENT_NODE && xmlStrcasecmp(n->name, (const xmlChar *) name) == 0;
}

static xmlNode *first_named(xmlNode *n, const char *name)
{
	for (; n != NULL; n = n->next) {
		xmlNode *f = named(n, name) ? n : first_named(n->children, name);
		if (f != NULL)
			return f;
	}
	return NULL;
}

static jobjectArray entries(JNIEnv *env, xmlNode **uls, int nuls);

/* the lists that belong to li: inside it, or following it before the next li */
static jobjectArray children_of(JNIEnv *env, xmlNode *li)
{
	xmlNode *uls[64], *n;
	int k = 0;
	for (n = li->children; n != NULL && k < 64; n = n->next)
		if (named(n, "ul"))
			uls[k++] = n;
	for (n = li->next; n != NULL && !named(n, "li") && k < 64; n = n->next)
		if (named(n, "ul"))
			uls[k++] = n;
	return k > 0 ? entries(env, uls, k) : NULL;
}

static jobject entry(JNIEnv *env, xmlNode *li)
{
	jclass ic = (*env)->FindClass(env, "com/gardanex/parser/chm/ContentInfoInner");
	jclass pc = (*env)->FindClass(env, "com/gardanex/parser/chm/Param");
	jfieldID fname = (*env)->GetFieldID(env, pc, "name", "Ljava/lang/String;");
	jfieldID fvalue = (*env)->GetFieldID(env, pc, "value", "Ljava/lang/String;");
	xmlNode *obj = first_named(li->children, "object"), *n;
	jsize count = 0, i = 0;
	jobject e = (*env)->AllocObject(env, ic);
	jobjectArray params;
	for (n = obj != NULL ? obj->children : NULL; n != NULL; n = n->next)
		count += named(n, "param");
	params = (*env)->NewObjectArray(env, count, pc, NULL);
	for (n = obj != NULL ? obj->children : NULL; n != NULL; n = n->next) {
		if (named(n, "param")) {
			xmlChar *name = xmlGetProp(n, (const xmlChar *) "name");
			xmlChar *value = xmlGetProp(n, (const xmlChar *) "value");
			jobject p = (*env)->AllocObject(env, pc);
			(*env)->SetObjectField(env, p, fname, (*env)->NewStringUTF(env, name ? (char *) name : ""));
			(*env)->SetObjectField(env, p, fvalue, (*env)->NewStringUTF(env, value ? (char *) value : ""));
			(*env)->SetObjectArrayElement(env, params, i++, p);
			xmlFree(name);
			xmlFree(value);
		}
	}
	(*env)->SetObjectField(env, e, (*env)->GetFieldID(env, ic, "paramList", "[Lcom/gardanex/parser/chm/Param;"),
			params);
	(*env)->SetObjectField(env, e, (*env)->GetFieldID(env, ic, "subContentInfoList",
			"[Lcom/gardanex/parser/chm/ContentInfoInner;"), children_of(env, li));
	return e;
}

static jobjectArray entries(JNIEnv *env, xmlNode **uls, int nuls)
{
	jsize count = 0, i = 0;
	jobjectArray a;
	xmlNode *n;
	int k;
	for (k = 0; k < nuls; k++)
		for (n = uls[k]->children; n != NULL; n = n->next)
			count += named(n, "li");
	a = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "com/gardanex/parser/chm/ContentInfoInner"), NULL);
	for (k = 0; k < nuls; k++)
		for (n = uls[k]->children; n != NULL; n = n->next)
			if (named(n, "li")) {
				jobject e = entry(env, n);
				(*env)->SetObjectArrayElement(env, a, i++, e);
				(*env)->DeleteLocalRef(env, e);
			}
	return a;
}

/* the table of contents of the XML made from the .hhc, null when it has no list */
JNI(jobjectArray, GetContent)(JNIEnv *env, jclass cls, jstring jpath)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	xmlDoc *doc = xmlReadFile(path, NULL, XML_PARSE_RECOVER | XML_PARSE_NOERROR | XML_PARSE_NOWARNING | XML_PARSE_NONET);
	xmlNode *ul = doc != NULL ? first_named(xmlDocGetRootElement(doc), "ul") : NULL, *uls[64], *n;
	jobjectArray a = NULL;
	int k = 0;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	for (n = ul; n != NULL && k < 64; n = n->next)
		if (named(n, "ul"))
			uls[k++] = n;
	if (k > 0)
		a = entries(env, uls, k);
	xmlFreeDoc(doc);
	return a;
}
