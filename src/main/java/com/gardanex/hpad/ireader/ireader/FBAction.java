package com.gardanex.hpad.ireader.ireader;

import com.gardanex.hpad.zlibrary.core.application.ZLApplication;

/**
 * An action of the reader application, run on the reader it was made for.
 */
abstract class FBAction extends ZLApplication.ZLAction {
	protected final IReader Reader;

	FBAction(IReader reader) {
		Reader = reader;
	}
}
