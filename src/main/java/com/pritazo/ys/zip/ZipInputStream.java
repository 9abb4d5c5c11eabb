/*
 * Gives one entry's bytes from a stream positioned at its local header. The header is checked and
 * skipped, then at most CompressedSize raw bytes are read; they pass through an Inflater for
 * deflated entries and come back as they are for stored entries or ones flagged encrypted.
 */
package com.pritazo.ys.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The data of one entry: stored entries as they are, deflated ones inflated, and entries marked
 * encrypted as their raw bytes (which GardanexDRMInputStream decrypts).
 */
public class ZipInputStream extends InputStream {
	private final InputStream myStream;
	private int myRawLeft;
	private final Inflater myInflater;
	private final byte[] myRawBuffer = new byte[4096];

	public ZipInputStream(ZipFile zipfile, LocalFileHeader header) throws IOException {
		myStream = zipfile.openStream(header.Offset & 0xFFFFFFFFL);
		try {
			byte[] local = new byte[30];
			ZipFile.readFully(myStream, local);
			if (ZipFile.u32(local, 0) != 0x04034b50) {
				throw new IOException("bad local header " + header.FileName);
			}
			// The name and extra lengths come from the local header, which may differ from the
			// directory's, so they are read here rather than taken from the directory.
			ZipFile.skipFully(myStream, ZipFile.u16(local, 26) + ZipFile.u16(local, 28));
			myRawLeft = header.CompressedSize;
			if (header.CompressionMethod == 8 && !header.isFileEncrypted) {
				// nowrap is true because zip entries hold raw deflate data with no zlib header or
				// checksum.
				myInflater = new Inflater(true);
			} else if (header.CompressionMethod == 0 || header.isFileEncrypted) {
				myInflater = null;
			} else {
				throw new IOException("unsupported compression " + header.CompressionMethod);
			}
		} catch (IOException e) {
			myStream.close();
			throw e;
		}
	}

	private int readRaw(byte[] buffer, int offset, int length) throws IOException {
		if (myRawLeft <= 0) {
			return -1;
		}
		// fills as much as the entry has: the DRM stream takes a short read for its end
		int n = 0;
		for (int r; n < Math.min(length, myRawLeft) && (r = myStream.read(buffer, offset + n, Math.min(length, myRawLeft) - n)) > 0; ) {
			n += r;
		}
		myRawLeft -= n;
		return n > 0 ? n : -1;
	}

	@Override
	public int available() throws IOException {
		// Counts raw bytes left, so for a deflated entry it is the compressed data still unread,
		// not the output still to come.
		return myRawLeft;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (length == 0) {
			return 0;
		}
		if (myInflater == null) {
			return readRaw(buffer, offset, length);
		}
		try {
			int n;
			// inflate returns 0 when it needs input; up to 4096 raw bytes are fed each time until
			// output appears, the data ends or the raw bytes run out.
			while ((n = myInflater.inflate(buffer, offset, length)) == 0) {
				if (myInflater.finished() || myInflater.needsDictionary()) {
					return -1;
				}
				if (myInflater.needsInput()) {
					int r = readRaw(myRawBuffer, 0, myRawBuffer.length);
					if (r < 0) {
						return -1;
					}
					myInflater.setInput(myRawBuffer, 0, r);
				}
			}
			return n;
		} catch (DataFormatException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
	}

	@Override
	public void close() throws IOException {
		if (myInflater != null) {
			myInflater.end();
		}
		myStream.close();
	}
}
