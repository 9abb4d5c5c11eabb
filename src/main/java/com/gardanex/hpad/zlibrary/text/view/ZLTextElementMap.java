package com.gardanex.hpad.zlibrary.text.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas of a page in layout order (line by line, left to right). Areas styled as a link are
 * also gathered into HyperlinkAreas, one per run of areas of the same link.
 */
public final class ZLTextElementMap extends ArrayList<ZLTextElementArea> {
	private static final long serialVersionUID = 1L;

	public final List<ZLTextHyperlinkArea> HyperlinkAreas = new ArrayList<ZLTextHyperlinkArea>();
	private ZLTextHyperlinkArea myCurrentArea;

	ZLTextElementMap() {
	}

	ZLTextElementMap(ZLTextElementMap map) {
		for (ZLTextElementArea area : map) {
			add(area);
		}
	}

	@Override
	public boolean add(ZLTextElementArea area) {
		final ZLTextHyperlink hyperlink = area.Style != null ? area.Style.Hyperlink : null;
		if (hyperlink == null) {
			myCurrentArea = null;
		} else if (myCurrentArea != null && myCurrentArea.Hyperlink == hyperlink) {
			myCurrentArea.extend();
		} else {
			myCurrentArea = new ZLTextHyperlinkArea(hyperlink, this, size());
			HyperlinkAreas.add(myCurrentArea);
		}
		return super.add(area);
	}

	@Override
	public void clear() {
		HyperlinkAreas.clear();
		myCurrentArea = null;
		super.clear();
	}

	/**
	 * The area under (x, y), or null. The areas are scanned in order: the areas of one line differ
	 * in height (spaces have none), so they cannot be halved by y.
	 */
	public ZLTextElementArea findArea(int x, int y) {
		for (ZLTextElementArea area : this) {
			if (area.contains(x, y)) {
				return area;
			}
		}
		return null;
	}
}
