/*
 * Stand-in for the maker's native dictionary engine (Java bridge com.gardanex.parser.dict.DictParser).
 * The maker's idx/dat format is not decoded here; this stand-in reads a plain pair of its own:
 *   .idx: one line per word, "word<TAB>offset<TAB>length\n", sorted by the words' UTF-8 bytes
 *   .dat: the definitions, UTF-8; a word's definition is the length bytes at offset
 * DictManager looks the word up exactly and gives its definition, null when there is no such
 * word, "blocks==NULL" when the pair cannot be read; every lookup also keeps the (up to) ten words
 * nearest to it in sort order, from the first that is not less than it, for
 * GetWordbyCandidateIndex ("" past the last). The lang argument is taken and not used: one .dat
 * holds one language.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	char *word;
	long off, len;
} Entry;

static char *g_idx_path, *g_idx_text;
static Entry *g_entries;
static long g_count;
static long g_first = 0, g_ncand = 0; /* candidates: g_entries[g_first .. g_first+g_ncand) */

static int load_idx(const char *path)
{
	FILE *f;
	long n, cap = 0;
	char *s, *tab1, *tab2, *nl;
	if (g_idx_path != NULL && strcmp(g_idx_path, path) == 0)
		return g_count > 0;
	free(g_idx_path);
	free(g_idx_text);
	free(g_entries);
	g_idx_path = strdup(path);
	g_idx_text = NULL;
	g_entries = NULL;
	g_count = 0;
	if ((f = fopen(path, "rb")) == NULL)
		return 0;
	if (fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) > 0 && fseek(f, 0, SEEK_SET) == 0
			&& (g_idx_text = malloc(n + 1)) != NULL && fread(g_idx_text, 1, n, f) == (size_t) n) {
		g_idx_text[n] = 0;
		for (s = g_idx_text; s < g_idx_text + n; s = nl + 1) {
			if ((nl = strchr(s, '\n')) == NULL)
				nl = s + strlen(s);
			*nl = 0;
			if ((tab1 = strchr(s, '\t')) == NULL || (tab2 = strchr(tab1 + 1, '\t')) == NULL)
				continue;
			*tab1 = 0;
			if (g_count == cap)
				g_entries = realloc(g_entries, (cap = cap * 2 + 64) * sizeof(Entry));
			g_entries[g_count].word = s;
			g_entries[g_count].off = atol(tab1 + 1);
			g_entries[g_count++].len = atol(tab2 + 1);
		}
	}
	fclose(f);
	return g_count > 0;
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_gardanex_parser_dict_DictParser_##name

JNI(jstring, DictManager)(JNIEnv *env, jclass c, jstring jidx, jstring jdat, jstring jword, jint lang)
{
	const char *idx = (*env)->GetStringUTFChars(env, jidx, NULL);
	const char *dat = (*env)->GetStringUTFChars(env, jdat, NULL);
	const char *word = (*env)->GetStringUTFChars(env, jword, NULL);
	jstring ret = NULL;
	long lo = 0, hi;
	FILE *f;
	g_ncand = 0;
	if (!load_idx(idx) || (f = fopen(dat, "rb")) == NULL) {
		ret = (*env)->NewStringUTF(env, "blocks==NULL");
	} else {
		for (hi = g_count; lo < hi;) { /* first entry not less than word */
			long mid = (lo + hi) / 2;
			if (strcmp(g_entries[mid].word, word) < 0)
				lo = mid + 1;
			else
				hi = mid;
		}
		g_first = lo + 10 > g_count ? (g_count > 10 ? g_count - 10 : 0) : lo;
		g_ncand = g_count - g_first < 10 ? g_count - g_first : 10;
		if (lo < g_count && strcmp(g_entries[lo].word, word) == 0) {
			char *def = malloc(g_entries[lo].len + 1);
			if (def != NULL && fseek(f, g_entries[lo].off, SEEK_SET) == 0
					&& fread(def, 1, g_entries[lo].len, f) == (size_t) g_entries[lo].len) {
				def[g_entries[lo].len] = 0;
				ret = (*env)->NewStringUTF(env, def);
			} else {
				ret = (*env)->NewStringUTF(env, "blocks==NULL");
			}
			free(def);
		}
		fclose(f);
	}
	(*env)->ReleaseStringUTFChars(env, jidx, idx);
	(*env)->ReleaseStringUTFChars(env, jdat, dat);
	(*env)->ReleaseStringUTFChars(env, jword, word);
	return ret;
}

JNI(jstring, GetWordbyCandidateIndex)(JNIEnv *env, jclass c, jint i)
{
	return (*env)->NewStringUTF(env, i >= 0 && i < g_ncand ? g_entries[g_first + i].word : "");
}
