package com.gardanex.hpad.ireader.library;

import com.gardanex.hpad.zlibrary.core.filesystem.ZLFile;
import com.gardanex.hpad.zlibrary.core.options.ZLIntegerOption;
import com.gardanex.hpad.zlibrary.core.options.ZLStringOption;

import java.util.LinkedHashSet;

/**
 * Gives book files their ids: a checked file gets the next free id when saved, and keeps it in the
 * config, so a book's marks find it again on the next start.
 */
public final class FileInfoSet {
	private static final ZLIntegerOption ourLastId = new ZLIntegerOption("Files", "LastId", 0);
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
		synchronized (ourLastId) {
			for (String path : myChecked) {
				final ZLIntegerOption idOption = new ZLIntegerOption("FileIds", path, -1);
				if (idOption.getValue() == -1) {
					final int id = ourLastId.getValue() + 1;
					ourLastId.setValue(id);
					idOption.setValue(id);
					new ZLStringOption("FilePaths", String.valueOf(id), "").setValue(path);
				}
			}
		}
		myChecked.clear();
	}

	/**
	 * -1 for a file that was never saved.
	 */
	public long getId(ZLFile file) {
		return new ZLIntegerOption("FileIds", file.getPath(), -1).getValue();
	}

	public ZLFile getFile(long id) {
		final String path = new ZLStringOption("FilePaths", String.valueOf(id), "").getValue();
		return path.length() > 0 ? ZLFile.createFileByPath(path) : null;
	}
}
