/*
 * Root of the library tree, which has no name.
 */
package com.gardanex.hpad.ireader.library;

final class RootTree extends LibraryTree
{
	@Override
	public String getName()
	{
		return null;
	}
}
