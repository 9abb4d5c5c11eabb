package com.gardanex.hpad.util;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library from the application's native-lib directory when the file is there,
 * else by name through the system library path.
 */
public class LibPath {
	public static void load(Context context, String lib) {
		load(new File(context.getApplicationInfo().nativeLibraryDir, "lib" + lib + ".so"), lib);
	}

	public static void load(String pkg, String lib) {
		load(new File("/data/data/" + pkg + "/lib", "lib" + lib + ".so"), lib);
	}

	private static void load(File file, String lib) {
		if (file.exists()) {
			System.load(file.getPath());
		} else {
			System.loadLibrary(lib);
		}
	}
}
