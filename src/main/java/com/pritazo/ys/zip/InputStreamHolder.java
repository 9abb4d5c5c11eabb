package com.pritazo.ys.zip;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives a new stream over the whole zip file on each call.
 */
public interface InputStreamHolder {
	InputStream getInputStream() throws IOException;
}
