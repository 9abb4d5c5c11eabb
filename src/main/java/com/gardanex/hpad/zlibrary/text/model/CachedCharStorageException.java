/*
 * Unchecked exception carrying only a message, visible only within this package.
 */
package com.gardanex.hpad.zlibrary.text.model;

final class CachedCharStorageException extends RuntimeException {
	private static final long serialVersionUID = -6373408730045821053L;
	
	public CachedCharStorageException(String message) {
		super(message);
	}
}
