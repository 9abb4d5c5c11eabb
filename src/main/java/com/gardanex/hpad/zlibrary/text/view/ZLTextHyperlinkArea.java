package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.hpad.zlibrary.core.view.ZLPaintContext;

/**
 * The areas FirstIndex..LastIndex of a page's element map that show one link.
 */
public final class ZLTextHyperlinkArea {
	public final ZLTextHyperlink Hyperlink;
	private final ZLTextElementMap myMap;
	private final int myFirstIndex;
	private int myLastIndex;

	ZLTextHyperlinkArea(ZLTextHyperlink hyperlink, ZLTextElementMap map, int index) {
		Hyperlink = hyperlink;
		myMap = map;
		myFirstIndex = index;
		myLastIndex = index;
	}

	void extend() {
		++myLastIndex;
	}

	/**
	 * Distance from (x, y) to the nearest of the link's areas, 0 inside one (the larger of the
	 * horizontal and vertical gaps).
	 */
	public int distanceTo(int x, int y) {
		int distance = Integer.MAX_VALUE;
		for (int i = myFirstIndex; i <= myLastIndex; ++i) {
			final ZLTextElementArea area = myMap.get(i);
			final int dx = Math.max(0, Math.max(area.XStart - x, x - area.XEnd));
			final int dy = Math.max(0, Math.max(area.YStart - y, y - area.YEnd));
			distance = Math.min(distance, Math.max(dx, dy));
		}
		return distance;
	}

	/**
	 * Outlines the link's areas.
	 */
	public void draw(ZLPaintContext context) {
		for (int i = myFirstIndex; i <= myLastIndex; ++i) {
			final ZLTextElementArea area = myMap.get(i);
			context.drawLine(area.XStart, area.YStart, area.XEnd, area.YStart);
			context.drawLine(area.XEnd, area.YStart, area.XEnd, area.YEnd);
			context.drawLine(area.XEnd, area.YEnd, area.XStart, area.YEnd);
			context.drawLine(area.XStart, area.YEnd, area.XStart, area.YStart);
		}
	}

	/**
	 * The same link starting at the same area: so an area found on a copy of a page is found
	 * on the page too.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof ZLTextHyperlinkArea && ((ZLTextHyperlinkArea) obj).Hyperlink == Hyperlink
				&& ((ZLTextHyperlinkArea) obj).myFirstIndex == myFirstIndex;
	}

	@Override
	public int hashCode() {
		return Hyperlink.hashCode() + myFirstIndex;
	}
}
