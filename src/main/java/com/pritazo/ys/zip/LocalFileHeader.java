package com.pritazo.ys.zip;

/**
 * One entry as the central directory describes it; the local header at Offset is read when the
 * entry is opened.
 */
public class LocalFileHeader {
	public String FileName;
	public int CompressionMethod;
	public int CompressedSize;
	public int Offset;
	/**
	 * Bit 0 of the entry's flags; the DRM zip file overwrites it. Encrypted entries are read raw.
	 */
	public boolean isFileEncrypted;
}
