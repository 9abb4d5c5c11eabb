package com.gardanex.parser.txt;

import static org.junit.Assert.assertEquals;

import com.gardanex.hpad.zlibrary.core.txt.ZLTxtReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TxtParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The slices the parser hands to its reader, each between a start and an end call. */
	private List<String> slices(byte[] bytes) throws Exception {
		File file = folder.newFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		final List<String> slices = new ArrayList<String>();
		final StringBuilder open = new StringBuilder();
		new TxtParser(new ZLTxtReader() {
			public void startElementHandler() {
				open.setLength(0);
				open.append('[');
			}

			public void characterDataHandler(char[] ch, int start, int length) {
				open.append(ch, start, length);
			}

			public void endElementHandler() {
				slices.add(open.substring(1));
			}
		}, file.getPath()).doIt();
		return slices;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	@Test
	public void readsParagraphsInEachEncoding() throws Exception {
		String text = "第一章 开始\r\n第二段 two\n\nlast";
		List<String> expected = java.util.Arrays.asList("第一章 开始\r\n", "第二段 two\n", "\n", "last");
		assertEquals(expected, slices(text.getBytes("UTF-8")));
		assertEquals(expected, slices(text.getBytes("GB18030")));
		assertEquals(expected, slices(concat(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, text.getBytes("UTF-8"))));
		assertEquals(expected, slices(concat(new byte[] { (byte) 0xFF, (byte) 0xFE }, text.getBytes("UTF-16LE"))));
		assertEquals(expected, slices(concat(new byte[] { (byte) 0xFE, (byte) 0xFF }, text.getBytes("UTF-16BE"))));
	}

	@Test
	public void chunkOfOneCharacterIsKept() throws Exception {
		// The stand-in hands text over in chunks of up to 8192 chars that end at a line end: here
		// the second chunk is the single "x", while the book's first char is a line end.
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < 8190; i++) {
			line.append('行');
		}
		String text = "\n" + line + "\nx";
		assertEquals(java.util.Arrays.asList("\n", line + "\n", "x"), slices(text.getBytes("GB18030")));
	}
}
