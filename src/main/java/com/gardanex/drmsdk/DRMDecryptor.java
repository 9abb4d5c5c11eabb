/*
 * Only declares static native methods; their bodies live in the native library that the static
 * initializer loads through LibPath when the class is first used.
 */
package com.gardanex.drmsdk;

import com.gardanex.hpad.util.LibPath;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

public class DRMDecryptor {

	static {
		// The load goes through ZLAndroidApplication.Instance(), so that application object must
		// exist before any method here is first called.
		LibPath.load(ZLAndroidApplication.Instance().getApplicationContext(), "hw_drm_decryptor");
	}

	public static native boolean IsFileEncrypted(String filepath);

	public static native boolean IsEpubEncrypted();
	public static native int InitEpub(String filepath);

	public static native int InitDecryptorEpub(String zipfilepath,int cptfile_count, String cptfilelist_array);
	public static native void CloseEpub();

	public static native int Decompression(int index,byte[] compression_data, int comp_count, int dest_size,
			byte[] ret_ChapterInfo);
	public static native int EndDecompression(int index);

	public static native int Decrypt(int index,byte[] inputByte,int offset, int length,
			int dest_size, byte[] ret_buf, int decrypt_index);
	public static native int EndDecrypt(int index);
	public static native int StartDecompression();
	public static native int StartDecrypt();
	public static native int StartCount();
	public static native int EndCount(int index);

	
}
