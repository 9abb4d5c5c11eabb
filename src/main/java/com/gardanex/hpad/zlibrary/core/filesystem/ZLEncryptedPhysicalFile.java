package com.gardanex.hpad.zlibrary.core.filesystem;

import java.io.File;

/**
 * A password-protected file with the password to open it. The parser marks it as opened once the
 * password has opened the document.
 */
public class ZLEncryptedPhysicalFile extends ZLPhysicalFile {
	private final String myPassword;
	private boolean myEncryptionOpenning;

	public ZLEncryptedPhysicalFile(String path, String password) {
		super(new File(path));
		myPassword = password;
	}

	public String getPassword() {
		return myPassword;
	}

	public boolean isEncryptionOpenning() {
		return myEncryptionOpenning;
	}

	public void setEncryptionOpenning(boolean opened) {
		myEncryptionOpenning = opened;
	}
}
