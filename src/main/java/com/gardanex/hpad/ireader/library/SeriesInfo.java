/*
 * Holds a series name and a book's index within it.
 */
package com.gardanex.hpad.ireader.library;

public final class SeriesInfo
{
	public final String Name;
	public final long Index;
	
	public SeriesInfo(final String name, long index)
	{
		Name = name;
		Index = index;
	}
}
