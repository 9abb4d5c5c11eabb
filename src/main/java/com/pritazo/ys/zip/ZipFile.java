/*
 * Reads a zip archive from a source that can only be streamed from its start. The central
 * directory is found through the end record and parsed once, on the first getHeader, into a map
 * keyed by entry name. Each entry open then takes a fresh stream from the holder, skips to the
 * entry's offset and hands it to ZipInputStream.
 */
package com.pritazo.ys.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A zip file read through its central directory; each entry stream opens the file anew.
 */
public class ZipFile {
	private final InputStreamHolder myStreamHolder;
	/**
	 * Null until the directory is read, and set only after every record has parsed, so a failed
	 * read leaves it null and the next getHeader retries.
	 */
	private HashMap<String, LocalFileHeader> myHeaders;

	public ZipFile(InputStreamHolder streamHolder) {
		myStreamHolder = streamHolder;
	}

	/**
	 * A fresh stream per call lets several entries be open at once; it is closed here only if the
	 * skip fails, otherwise the caller owns it.
	 */
	InputStream openStream(long offset) throws IOException {
		InputStream stream = myStreamHolder.getInputStream();
		try {
			skipFully(stream, offset);
		} catch (IOException e) {
			stream.close();
			throw e;
		}
		return stream;
	}

	static void skipFully(InputStream stream, long n) throws IOException {
		while (n > 0) {
			// skip may return 0 before the end, so one byte is read to tell a stall from end of
			// file, and that byte counts as one skipped.
			long s = stream.skip(n);
			if (s <= 0) {
				if (stream.read() < 0) {
					throw new IOException("unexpected end of zip");
				}
				s = 1;
			}
			n -= s;
		}
	}

	static void readFully(InputStream stream, byte[] buf) throws IOException {
		int off = 0;
		while (off < buf.length) {
			int n = stream.read(buf, off, buf.length - off);
			if (n < 0) {
				throw new IOException("unexpected end of zip");
			}
			off += n;
		}
	}

	static int u16(byte[] b, int i) {
		return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
	}

	static int u32(byte[] b, int i) {
		return u16(b, i) | u16(b, i + 2) << 16;
	}

	private void readCentralDirectory() throws IOException {
		InputStream stream = myStreamHolder.getInputStream();
		// The holder gives no size, so the stream is read through once to count its length.
		long length = 0;
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = stream.read(buf)) >= 0; ) {
				length += n;
			}
		} finally {
			stream.close();
		}
		// the end record is 22 bytes, followed by a comment of up to 65535 bytes
		int tail = (int) Math.min(length, 22 + 65535);
		byte[] end = new byte[tail];
		stream = openStream(length - tail);
		try {
			readFully(stream, end);
		} finally {
			stream.close();
		}
		int e = tail - 22;
		// Scans backwards from the last place a 22-byte record fits; a file under 22 bytes starts
		// with e below 0 and is rejected as not a zip.
		while (e >= 0 && u32(end, e) != 0x06054b50) {
			--e;
		}
		if (e < 0) {
			throw new IOException("not a zip file");
		}
		int count = u16(end, e + 10);
		byte[] dir = new byte[u32(end, e + 12)];
		// The mask keeps an offset above 2^31 positive as a long instead of a negative int.
		stream = openStream(u32(end, e + 16) & 0xFFFFFFFFL);
		try {
			readFully(stream, dir);
		} finally {
			stream.close();
		}
		HashMap<String, LocalFileHeader> headers = new HashMap<String, LocalFileHeader>();
		for (int i = 0, p = 0; i < count; ++i) {
			if (u32(dir, p) != 0x02014b50) {
				throw new IOException("bad zip directory");
			}
			LocalFileHeader header = new LocalFileHeader();
			header.CompressionMethod = u16(dir, p + 10);
			header.CompressedSize = u32(dir, p + 20);
			header.Offset = u32(dir, p + 42);
			header.isFileEncrypted = (u16(dir, p + 8) & 1) != 0;
			int nameLength = u16(dir, p + 28);
			header.FileName = new String(dir, p + 46, nameLength, "UTF-8");
			headers.put(header.FileName, header);
			// A directory record is 46 fixed bytes followed by the name, extra field and comment,
			// whose lengths sit at 28, 30 and 32; a repeated name keeps the later record.
			p += 46 + nameLength + u16(dir, p + 30) + u16(dir, p + 32);
		}
		myHeaders = headers;
	}

	public LocalFileHeader getHeader(String entryName) throws IOException {
		if (myHeaders == null) {
			readCentralDirectory();
		}
		LocalFileHeader header = myHeaders.get(entryName);
		if (header == null) {
			throw new IOException("no entry " + entryName);
		}
		return header;
	}

	protected ZipInputStream createZipInputStream(LocalFileHeader header) throws IOException {
		return new ZipInputStream(this, header);
	}

	public InputStream getInputStream(String entryName) throws IOException {
		return createZipInputStream(getHeader(entryName));
	}
}
