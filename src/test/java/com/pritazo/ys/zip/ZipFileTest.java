package com.pritazo.ys.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipFileTest {
	private static byte[] read(InputStream stream) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[100];
		for (int n; (n = stream.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void entriesStoredDeflatedAndRawWhenEncrypted() throws Exception {
		byte[] text = "第一章 hello zip, hello zip, hello zip, hello zip".getBytes("UTF-8");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		ZipEntry stored = new ZipEntry("stored.txt");
		stored.setMethod(ZipEntry.STORED);
		stored.setSize(text.length);
		CRC32 crc = new CRC32();
		crc.update(text);
		stored.setCrc(crc.getValue());
		for (ZipEntry entry : new ZipEntry[] { stored, new ZipEntry("OEBPS/deflated.txt"), new ZipEntry("secret.bin") }) {
			zip.putNextEntry(entry);
			zip.write(text);
			zip.closeEntry();
		}
		zip.setComment("a comment after the directory");
		zip.close();
		final byte[] data = bytes.toByteArray();
		// mark secret.bin encrypted in the central directory
		for (int p = 0; p + 46 < data.length; ++p) {
			if (ZipFile.u32(data, p) == 0x02014b50 && new String(data, p + 46, 10, "UTF-8").equals("secret.bin")) {
				data[p + 8] |= 1;
			}
		}
		ZipFile file = new GardanexDRMZipFile(new InputStreamHolder() {
			public InputStream getInputStream() {
				return new ByteArrayInputStream(data);
			}
		}, "book.epub");
		assertArrayEquals(text, read(file.getInputStream("stored.txt")));
		assertArrayEquals(text, read(file.getInputStream("OEBPS/deflated.txt")));

		LocalFileHeader header = file.getHeader("secret.bin");
		InputStream raw = file.getInputStream("secret.bin");
		assertEquals(header.CompressedSize, raw.available());
		byte[] compressed = read(raw);
		assertEquals(0, raw.available());
		Inflater inflater = new Inflater(true);
		inflater.setInput(compressed);
		byte[] inflated = new byte[text.length];
		assertEquals(text.length, inflater.inflate(inflated));
		assertArrayEquals(text, inflated);
		try {
			file.getHeader("missing");
			throw new AssertionError("no entry expected");
		} catch (java.io.IOException e) {
		}
	}
}
