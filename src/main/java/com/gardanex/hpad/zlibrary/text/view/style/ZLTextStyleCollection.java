/*
 * Loads, on first use, the base style and one decoration per text kind from a raw XML resource,
 * walking start tags with a pull parser. The view asks for the base style when it resets its
 * style, and for a kind's decoration when a control element starts a span.
 */
package com.gardanex.hpad.zlibrary.text.view.style;

import android.util.Xml;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * The base style and the decoration of each text kind, read once from the raw resource
 * data/default/styles.xml.
 */
public final class ZLTextStyleCollection {
	private static ZLTextStyleCollection ourInstance;

	private ZLTextBaseStyle myBaseStyle;
	/**
	 * Indexed by kind & 0xFF, so each byte kind has its own slot; for example, kind -1 lands at
	 * index 255.
	 */
	private final ZLTextStyleDecoration[] myDecorations = new ZLTextStyleDecoration[256];
	private final ZLTextStyleDecoration myPlainDecoration = new ZLTextStyleDecoration(null);

	/**
	 * Built on the first call and kept after that. If the constructor throws, ourInstance stays
	 * null, so the next call tries to read the data again.
	 */
	public static ZLTextStyleCollection Instance() {
		if (ourInstance == null) {
			ourInstance = new ZLTextStyleCollection();
		}
		return ourInstance;
	}

	private ZLTextStyleCollection() {
		try {
			final InputStream stream = ZLAndroidApplication.Instance().getResources()
					.openRawResource(R.raw.data__default__styles_xml);
			try {
				final XmlPullParser parser = Xml.newPullParser();
				parser.setInput(stream, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					if ("base".equals(parser.getName())) {
						myBaseStyle = new ZLTextBaseStyle(parser.getAttributeValue(null, "family"),
								Integer.parseInt(parser.getAttributeValue(null, "fontSize")),
								Integer.parseInt(parser.getAttributeValue(null, "lineSpacePercent")),
								Byte.parseByte(parser.getAttributeValue(null, "alignment")));
					} else if ("style".equals(parser.getName())) {
						// A later style element with the same kind replaces the earlier one.
						myDecorations[Integer.parseInt(parser.getAttributeValue(null, "kind")) & 0xFF] =
								new ZLTextStyleDecoration(parser);
					}
				}
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			// Any parse or I/O failure, including an unparsable number, surfaces here as one
			// RuntimeException carrying the cause.
			throw new RuntimeException("styles data not read", e);
		}
	}

	public ZLTextBaseStyle getBaseStyle() {
		return myBaseStyle;
	}

	/**
	 * A kind the data file does not name changes nothing.
	 */
	public ZLTextStyleDecoration getDecoration(byte kind) {
		final ZLTextStyleDecoration decoration = myDecorations[kind & 0xFF];
		// For example, a kind with no style element gets myPlainDecoration, whose deltas are all 0
		// and whose flags are all false.
		return decoration != null ? decoration : myPlainDecoration;
	}
}
