/*
 * Stand-in for the maker's native TXT parser libhw_parser_txt.so (Java bridge
 * com.gardanex.parser.txt.TxtParser). Parser reads the file, detects its encoding (UTF-8 or UTF-16
 * by their byte order marks, else UTF-8 if the bytes are valid UTF-8, else GB18030), converts it
 * with iconv and feeds it to TxtParser.characterDataHandler (see textfeed.h).
 * Returns 0, or 1 (ParserErrorCode.ERROR_PARAM) for a file that cannot be read or converted.
 */
#include "textfeed.h"

JNIEXPORT jint JNICALL Java_com_gardanex_parser_txt_TxtParser_Parser(JNIEnv *env, jclass cls, jobject txt,
		jstring jpath)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	size_t n = 0;
	char *buf = read_file(path, &n);
	const unsigned char *b = (const unsigned char *) buf;
	jchar *text = NULL;
	long count = -1;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (buf == NULL)
		return 1;
	if (n >= 3 && b[0] == 0xEF && b[1] == 0xBB && b[2] == 0xBF)
		count = to_utf16(buf + 3, n - 3, "UTF-8", &text);
	else if (n >= 2 && b[0] == 0xFF && b[1] == 0xFE)
		count = to_utf16(buf + 2, n - 2, "UTF-16LE", &text);
	else if (n >= 2 && b[0] == 0xFE && b[1] == 0xFF)
		count = to_utf16(buf + 2, n - 2, "UTF-16BE", &text);
	else if ((count = to_utf16(buf, n, "UTF-8", &text)) < 0)
		count = to_utf16(buf, n, "GB18030", &text);
	free(buf);
	if (count < 0)
		return 1;
	feed_text(env, txt, text, (jsize) count);
	free(text);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_gardanex_parser_txt_TxtParser_GetVersion(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "txt stand-in 1.0 (iconv)");
}
