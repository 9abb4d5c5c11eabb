/*
 * Stand-in for the maker's native HTXT parser libhw_parser_htxt_virtualDevice.so (Java bridge
 * com.gardanex.parser.htxt.HtxtParser). The maker's htxt format is not decoded here; this stand-in
 * reads a plain format of its own:
 *   line 1:  the device id the book was sold to (UTF-8; a trailing '\r' is ignored)
 *   rest:    the book's text in UTF-8
 * Parser asks the bridge for this device's id (HtxtParser.GetDeviceId(), UTF-8 bytes) and feeds the
 * text to HtxtParser.characterDataHandler (see textfeed.h) only when the ids are equal; with another
 * id, or none stored, it gives no text, so the book stays bound to its device.
 */
#include "textfeed.h"

JNIEXPORT void JNICALL Java_com_gardanex_parser_htxt_HtxtParser_Parser(JNIEnv *env, jclass cls,
		jobject parser, jstring jpath)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	size_t n = 0, idlen;
	char *buf = read_file(path, &n), *nl;
	jchar *text = NULL;
	long count;
	jbyteArray id;
	jmethodID mid;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (buf == NULL)
		return;
	mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, parser), "GetDeviceId", "()[B");
	id = mid != NULL ? (*env)->CallObjectMethod(env, parser, mid) : NULL;
	if ((*env)->ExceptionCheck(env)) { /* GetDeviceId throws when no id is stored */
		(*env)->ExceptionClear(env);
		id = NULL;
	}
	nl = memchr(buf, '\n', n);
	idlen = nl != NULL ? (size_t) (nl - buf) : n;
	if (idlen > 0 && buf[idlen - 1] == '\r')
		idlen--;
	if (id != NULL && idlen > 0 && nl != NULL
			&& (*env)->GetArrayLength(env, id) == (jsize) idlen) {
		jbyte *ours = (*env)->GetByteArrayElements(env, id, NULL);
		int same = memcmp(ours, buf, idlen) == 0;
		(*env)->ReleaseByteArrayElements(env, id, ours, JNI_ABORT);
		if (same && (count = to_utf16(nl + 1, n - (nl + 1 - buf), "UTF-8", &text)) >= 0) {
			feed_text(env, parser, text, (jsize) count);
			free(text);
		}
	}
	free(buf);
}

JNIEXPORT jstring JNICALL Java_com_gardanex_parser_htxt_HtxtParser_GetVersion(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "htxt stand-in 1.0 (device id line + UTF-8)");
}
