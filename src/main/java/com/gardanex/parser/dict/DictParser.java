package com.gardanex.parser.dict;

import com.gardanex.hpad.util.LibPath;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

/**
 * Bridge to the native dictionary engine. Loading the class also loads the native library.
 */
public final class DictParser {

	static {
		LibPath.load(ZLAndroidApplication.Instance().getApplicationContext(), "hw_parser_dict");
	}

	/**
	 * Looks word up in the idx/dat pair: the definition, null when there is no such word, or
	 * "blocks==NULL" when the pair cannot be read. Also keeps the candidates for
	 * GetWordbyCandidateIndex.
	 */
	public static native String DictManager(String idxFile, String datFile, String word, int lang);

	/**
	 * Candidate 0..9 of the last lookup, "" when there is none.
	 */
	public static native String GetWordbyCandidateIndex(int index);
}
