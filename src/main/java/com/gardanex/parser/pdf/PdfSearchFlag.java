package com.gardanex.parser.pdf;

/**
 * Distinct powers of two, so flags can be combined with bitwise OR.
 */
public class PdfSearchFlag {
	/** Case-sensitive search */
	public static final int FPDFEMB_MATCHCASE   =   1;

	/** Search by match the whole words */
	public static final int FPDFEMB_MATCHWHOLEWORD =   2;

	/** Consecutive search */
	public static final int FPDFEMB_CONSECUTIVE =   4;
}
