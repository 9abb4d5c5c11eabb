package com.gardanex.hpad.ireader.library;

import com.gardanex.hpad.zlibrary.core.filesystem.ZLFile;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Gives book files their ids. Checked files get ids when saved; the ids hold for the whole
 * process, so each set sees the files every other set saved.
 */
public final class FileInfoSet {
	private static final HashMap<String, Long> ourIds = new HashMap<String, Long>();
	private static final HashMap<Long, String> ourPaths = new HashMap<Long, String>();
	private final LinkedHashSet<String> myChecked = new LinkedHashSet<String>();

	public FileInfoSet() {
	}

	/**
	 * A set for looking up the one file of that id.
	 */
	public FileInfoSet(long fileId) {
	}

	public void check(ZLFile file) {
		if (file != null) {
			myChecked.add(file.getPath());
		}
	}

	public void save() {
		synchronized (ourIds) {
			for (String path : myChecked) {
				if (!ourIds.containsKey(path)) {
					final long id = ourIds.size() + 1;
					ourIds.put(path, id);
					ourPaths.put(id, path);
				}
			}
		}
		myChecked.clear();
	}

	/**
	 * -1 for a file that was never saved.
	 */
	public long getId(ZLFile file) {
		synchronized (ourIds) {
			final Long id = ourIds.get(file.getPath());
			return id != null ? id : -1;
		}
	}

	public ZLFile getFile(long id) {
		synchronized (ourIds) {
			final String path = ourPaths.get(id);
			return path != null ? ZLFile.createFileByPath(path) : null;
		}
	}
}
