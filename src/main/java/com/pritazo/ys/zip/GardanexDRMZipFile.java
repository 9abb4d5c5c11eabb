/*
 * Opens zip entries through the DRM stream when DRMDecryptor reports both the book and that entry
 * as encrypted, and through the plain zip stream otherwise.
 */
package com.pritazo.ys.zip;

import com.gardanex.drmsdk.DRMDecryptor;

import java.io.IOException;
import java.io.InputStream;

public final class GardanexDRMZipFile extends ZipFile {
	public GardanexDRMZipFile(InputStreamHolder streamHolder, final String fileName) {
		super(streamHolder);
	}
	private GardanexDRMInputStream createDRMZipInputStream(LocalFileHeader header) throws IOException {
		return new GardanexDRMInputStream(this, header);
	}
	@Override
	public InputStream getInputStream(final String entryName) throws IOException {
		LocalFileHeader header = getHeader(entryName);
        if(DRMDecryptor.IsEpubEncrypted())
        {

			// The flag is written on the entry's header only when the book is encrypted; otherwise
			// the header keeps its existing value.
			header.isFileEncrypted = DRMDecryptor.IsFileEncrypted(entryName);
			if (header.isFileEncrypted) {
				return createDRMZipInputStream(header);
			}			
        }

		return createZipInputStream(header);
	}
}
