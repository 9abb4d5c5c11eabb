/*
 * Reads a zip entry whose bytes pass through DRMDecryptor in chunks: up to 2048 raw bytes at a
 * time are read from the parent ZipInputStream, decrypted, decompressed into a 32768-byte output
 * buffer, and handed to callers. Init opens the count, decompression and decrypt handles. Both the
 * end-of-input path in fillDRMOutBuffer and close end all three, and myDRMDecryptorInProgress
 * makes sure they are ended only once.
 */
package com.pritazo.ys.zip;

import com.gardanex.drmsdk.DRMDecryptor;

import java.io.IOException;

public class GardanexDRMInputStream extends ZipInputStream
{
	private boolean myDRMDecryptorInProgress;
	private int myDRMAvailable;

	public GardanexDRMInputStream(ZipFile zipfile, LocalFileHeader header) throws IOException {
		super(zipfile, header);
		Init();
	}
	private static final int DRM_IN_BUFFER_SIZE = 2048;
	private static final int DRM_OUT_BUFFER_SIZE = 32768;
	private final byte[] myDRMInBuffer = new byte[DRM_IN_BUFFER_SIZE + 32];
	private byte[] myDRMOutBuffer = new byte[DRM_OUT_BUFFER_SIZE];
	private int myDRMInBufferLength;
	private int myDRMOutBufferOffset;
	private int myDRMOutBufferLength;

	private int myDecryptHandle = 0;
	private int myDecompressionHandle = 0;
	private int myCountHandle = 0;
	/**
	 * Held per instance; each Init sets it to this stream's entry length.
	 */
	private int filesize = 0;

	public void Init() throws IOException {
		if (myDRMDecryptorInProgress) {
			DRMDecryptor.EndDecrypt(myDecryptHandle);
			myDRMDecryptorInProgress = false;
		}
		myDRMInBufferLength = 0;
		// An offset at the buffer end with length 0 marks the output as empty, so the first read
		// triggers a fill.
		myDRMOutBufferOffset = DRM_OUT_BUFFER_SIZE;
		myDRMOutBufferLength = 0;

		// When the entry reports 0 or less, Integer.MAX_VALUE is used instead, so reading goes on
		// until the parent stream runs out; filesize keeps this value and is passed to every
		// Decrypt call.
		myDRMAvailable = available();
		if (myDRMAvailable <= 0) {
			myDRMAvailable = Integer.MAX_VALUE; //no check
		}
		filesize = myDRMAvailable;

		myCountHandle = DRMDecryptor.StartCount();
		myDecompressionHandle =  DRMDecryptor.StartDecompression();
		myDecryptHandle = DRMDecryptor.StartDecrypt();
		myDRMDecryptorInProgress = true;
	}

	@Override
	public void close() throws IOException {
		if (myDRMDecryptorInProgress) {
			DRMDecryptor.EndDecrypt(myDecryptHandle);
			DRMDecryptor.EndDecompression(myDecompressionHandle);
			DRMDecryptor.EndCount(myCountHandle);
			myDRMDecryptorInProgress = false;
		}
		super.close();
	}


	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// Returns -1 only once both the remaining raw input and the buffered output are used up.
		if (myDRMAvailable <= 0 && myDRMOutBufferLength <= 0) {
			return -1;
		}
		int l = length;
		while (l > 0) {
			if (myDRMOutBufferLength == 0) { 
				fillDRMOutBuffer();
			}
			// An empty buffer after a fill means end of data once the decryptor has finished;
			// while it is still running, this is an error.
			if (myDRMOutBufferLength == 0) {
				if (myDRMDecryptorInProgress) {
					throw new IOException("cannot read");
				} else {
					break; //EOF
				}
			}
			// Copies the smaller of what is still wanted and what is buffered; a request for 5000
			// bytes with 3000 buffered copies 3000, refills, then copies 2000. A null buffer still
			// advances the position, which acts as a skip.
			int ll = (l < myDRMOutBufferLength) ? l : myDRMOutBufferLength;
			if (buffer != null) {
				System.arraycopy(myDRMOutBuffer, myDRMOutBufferOffset, buffer, offset, ll);
			}
			offset += ll;
			myDRMOutBufferOffset += ll;
			l -= ll;
			myDRMOutBufferLength -= ll;
		}
		// May be less than length at end of data, and is 0 when length is 0.
		return length - l;
	}

	@Override
	public int read() throws IOException {
		int res = -1;
		if (myDRMAvailable <= 0 && myDRMOutBufferLength <= 0) {
			return res;
		}
		if (myDRMOutBufferLength == 0) { 
			fillDRMOutBuffer();
		}
		if (myDRMOutBufferLength != 0) {
			--myDRMOutBufferLength;
			// The mask gives 0..255, so a byte of -1 is not mistaken for end of stream.
			res = myDRMOutBuffer[myDRMOutBufferOffset++] & 0xFF;
		} else {
			if (myDRMDecryptorInProgress) {
				throw new IOException("cannot read");
			} else {
				// Setting this to 0 makes every later call return -1 at once.
				myDRMAvailable = 0; 
			}
		}
		return res;
	}

	private void fillDRMOutBuffer() throws IOException {
		if (!myDRMDecryptorInProgress) {
			return;
		}
		// Reading repeats while input remains until a chunk yields output. When myDRMAvailable
		// reaches 0, the loop exits and all handles are ended, even if that last chunk left output
		// buffered; read still serves that output before reaching end of data.
		do {
			if (myDRMOutBufferLength != 0) {
				return;
			}
			if (myDRMInBufferLength == 0) {
				// Example: with 5000 bytes left, the reads are 2048, 2048, then 904; any short
				// read sets myDRMAvailable to 0 as end of input.
				int toRead = (myDRMAvailable < DRM_IN_BUFFER_SIZE) ? myDRMAvailable : DRM_IN_BUFFER_SIZE;
				myDRMInBufferLength = super.read(myDRMInBuffer, 0, toRead);
				if (myDRMInBufferLength < toRead) {
					myDRMAvailable = 0; //EOF
				} else {
					myDRMAvailable -= toRead;
				}
			}
			if (myDRMInBufferLength <= 0) { //EOF
				myDRMInBufferLength = 0;
				break;
			}
			// Each chunk is decrypted into a fresh buffer and then decompressed into
			// myDRMOutBuffer from offset 0; the returned length becomes the count of buffered
			// bytes.
			byte []decryptOut = new byte[DRM_IN_BUFFER_SIZE+32];
			int decryptOutLen = DRMDecryptor.Decrypt(
					myDecryptHandle, myDRMInBuffer, myDRMInBufferLength , filesize, DRM_IN_BUFFER_SIZE, decryptOut, myCountHandle);
			
			long outLen = DRMDecryptor.Decompression(myDecompressionHandle, decryptOut, 0, decryptOutLen, myDRMOutBuffer);

			myDRMInBufferLength = 0;
			myDRMOutBufferOffset = 0;
			myDRMOutBufferLength = (int)outLen;
		} while (myDRMAvailable > 0);

		// EOF
		DRMDecryptor.EndDecrypt(myDecryptHandle);
		DRMDecryptor.EndDecompression(myDecompressionHandle);
		DRMDecryptor.EndCount(myCountHandle);
		myDRMDecryptorInProgress = false;
	}
}
