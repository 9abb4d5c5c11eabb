package com.pritazo.ys.zip;

/**
 * One entry as the central directory describes it; the local header at Offset is read when the
 * entry is opened.
 */
public class LocalFileHeader {
	public String FileName;
	public int Flags;
	public int CompressionMethod;
	public int CompressedSize;
	public int UncompressedSize;
	public int Offset;
	/**
	 * Bit 0 of the flags; the DRM zip file overwrites it. Encrypted entries are read raw.
	 */
	public boolean isFileEncrypted;
}
