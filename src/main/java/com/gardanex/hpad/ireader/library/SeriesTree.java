/*
 * Library tree node for one series, named after it. Its books are added as BookInSeriesTree
 * children.
 */
package com.gardanex.hpad.ireader.library;

final class SeriesTree extends LibraryTree
{
	private final String mySeries;
	
	SeriesTree(LibraryTree parent, final String series)
	{
		super(parent);
		mySeries = series;
	}
	
	@Override
	public String getName()
	{
		return mySeries;
	}
	
	BookTree createBookInSeriesSubTree(Book book)
	{
		return new BookInSeriesTree(this, book);
	}
}
