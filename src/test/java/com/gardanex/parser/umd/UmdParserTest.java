package com.gardanex.parser.umd;

import static org.junit.Assert.assertEquals;

import com.gardanex.hpad.ireader.formats.umd.UmdReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class UmdParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream umd = new ByteArrayOutputStream();

	private byte[] le32(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	/** A '#' segment: type, flag, total length, data. */
	private void segment(int type, byte[] data) {
		umd.write('#');
		umd.write(type);
		umd.write(type >> 8);
		umd.write(0);
		umd.write(5 + data.length);
		umd.write(data, 0, data.length);
	}

	/** A '$' block: id, total length, data. */
	private void block(int id, byte[] data) {
		umd.write('$');
		umd.write(le32(id), 0, 4);
		umd.write(le32(9 + data.length), 0, 4);
		umd.write(data, 0, data.length);
	}

	private static byte[] deflate(byte[] data, int from, int to) {
		Deflater deflater = new Deflater();
		deflater.setInput(data, from, to - from);
		deflater.finish();
		byte[] out = new byte[1024];
		int n = deflater.deflate(out);
		return Arrays.copyOf(out, n);
	}

	@Test
	public void readsParagraphsOfChaptersFromCompressedBlocks() throws Exception {
		String chapter1 = "第一章\u2029one two", chapter2 = "第二章\u2029\u2029end\r\n";
		byte[] text = (chapter1 + chapter2).getBytes("UTF-16LE");
		umd.write(le32(0xDE9A9B89), 0, 4);
		segment(1, new byte[] { 1, 0x12, 0x34 });
		segment(2, "书名".getBytes("UTF-16LE"));
		segment(3, "作者".getBytes("UTF-16LE"));
		segment(0x0B, le32(text.length));
		segment(0x83, le32(0x3001));
		ByteArrayOutputStream offsets = new ByteArrayOutputStream();
		offsets.write(le32(0), 0, 4);
		offsets.write(le32(chapter1.length() * 2), 0, 4);
		block(0x3001, offsets.toByteArray());
		segment(0x84, le32(0x3002));
		byte[] title = "第一章".getBytes("UTF-16LE");
		ByteArrayOutputStream titles = new ByteArrayOutputStream();
		titles.write(title.length);
		titles.write(title, 0, title.length);
		block(0x3002, titles.toByteArray());
		// the text in two compressed blocks, cut inside the first chapter
		block(0x5001, deflate(text, 0, 8));
		block(0x5002, deflate(text, 8, text.length));
		segment(0x81, le32(0x3003));
		block(0x3003, new byte[] { 1, 0x50, 0, 0, 2, 0x50, 0, 0 });
		segment(0x0C, le32(umd.size() + 9));

		File file = new File(folder.getRoot(), "book.umd");
		FileOutputStream out = new FileOutputStream(file);
		umd.writeTo(out);
		out.close();

		final List<String> paragraphs = new ArrayList<String>();
		final StringBuilder open = new StringBuilder();
		new UmdParser(new UmdReader(null) {
			public void startElementHandler() {
				open.setLength(0);
			}

			public void characterDataHandler(char[] ch, int start, int length) {
				open.append(ch, start, length);
			}

			public void endElementHandler() {
				paragraphs.add(open.toString());
			}
		}, file.getPath()).doIt();
		// a chapter start ends the paragraph before it; empty paragraphs are left out
		assertEquals(Arrays.asList("第一章", "one two", "第二章", "end"), paragraphs);
	}
}
