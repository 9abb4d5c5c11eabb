/*
 * Checks the HTML escape replacer on named, numeric and malformed references.
 */
package com.gardanex.hpad.zlibrary.core.html;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZLHtmlEscapeSequenceTest {
	@Test
	public void replacesNamedAndNumericReferencesAndKeepsUnknownOnes() {
		final ZLHtmlEscapeSequence seq = ZLHtmlEscapeSequence.instance();
		assertEquals("a&b <c> \"d\"", seq.replaceChars("a&amp;b &lt;c&gt; &quot;d&quot;"));
		// Decimal and hex numeric references are decoded, and the x may be upper or lower case.
		assertEquals("第1章 A.htm", seq.replaceChars("&#31532;1&#x7AE0;&#32;&#X41;.htm"));
		// Unknown names, a bare ampersand, bad hex and a missing semicolon all stay exactly as
		// written.
		assertEquals("x&unknown;y & z&#xZZ; &amp", seq.replaceChars("x&unknown;y & z&#xZZ; &amp"));
		// Replacement runs once, so "&amp;amp;" becomes "&amp;" and not "&".
		assertEquals("&amp;", seq.replaceChars("&amp;amp;"));
	}
}
