/*
 * Forwards text from a native TXT parser to a ZLTxtReader. The static initializer loads
 * hw_parser_txt so that the static native methods resolve. doIt runs the native Parser on the
 * stored path. characterDataHandler splits a character range into pieces and passes each piece to
 * the reader, wrapped in start and end element calls.
 */
package com.gardanex.parser.txt;

import android.content.Context;

import com.gardanex.hpad.util.LibPath;
import com.gardanex.hpad.zlibrary.core.txt.ZLTxtReader;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

public final class TxtParser {
	protected ZLTxtReader txtReader;
	protected String strFilePath;

	public TxtParser(ZLTxtReader reader, String path) {
		// new String(path) throws on a null path, so only instances made by the no-arg constructor
		// reach doIt with a null strFilePath.
		strFilePath = new String(path);
		this.txtReader = reader;
	}

	protected TxtParser() {
	}
	
	static {
		Context appContext = ZLAndroidApplication.Instance().getApplicationContext();
		LibPath.load(appContext, "hw_parser_txt");
	}

	public void doIt() {
		if (strFilePath != null) {
			Parser(this, strFilePath);
		}
	}

	private void setCharacterDataHandler(char[] ch, int start, int length) {
		txtReader.startElementHandler();
		txtReader.characterDataHandler(ch, start, length);
		txtReader.endElementHandler();
	}
	
	/**
	 * paraIndex holds ascending offsets, relative to start, of each paragraph's last character.
	 * For length 10 and {3,7}, the pieces are 0–3 and 4–7, then the tail 8–9.
	 */
	public void characterDataHandler(char[] ch, int start, int length, int[] paraIndex) {
		if (length == 0 || ((length == 1) && (ch[start] == '\n'))) {
			return;
		} else if ((paraIndex.length == 1) && (length > 10000)) {
			//divide into units
			int unit = 8;
			// One index over more than 10000 chars is cut into 8 equal pieces plus a remainder:
			// 10005 gives 8 pieces of 1250, then a piece of 5 at offset 10000.
			int unitLength = (int)((double)length / unit);
			for (int i = 0; i < unit; ++i) {
				setCharacterDataHandler(ch, start + i * unitLength, unitLength);
			}
			if (unit * unitLength < length) {
				setCharacterDataHandler(ch, start + unit * unitLength, length- unit * unitLength);
			}
		} else {
			for (int i = 0; i < paraIndex.length; ++i) {
				if (i == 0) {
					setCharacterDataHandler(ch, start, paraIndex[i] + 1);
				} else {
					setCharacterDataHandler(ch, start + paraIndex[i - 1] + 1, paraIndex[i] - paraIndex[i - 1]);
				}
			}
			if (paraIndex[paraIndex.length -1] < length - 1) {
				setCharacterDataHandler(ch, start + paraIndex[paraIndex.length -1] + 1, length - paraIndex[paraIndex.length -1] - 1);
			}
		}
	}
	
	public String GetTxtVersionInner() {
		return GetVersion();
	}
	
	/**
	 * Creates an instance only to reach the static native GetVersion; using the class first runs
	 * the library load.
	 */
	public static String GetTxtParserVersion() {
		TxtParser txt = new TxtParser();
		return txt.GetTxtVersionInner();		
	}

    private static native int Parser(TxtParser txt, String strFile);

    private static native String GetVersion();
}
