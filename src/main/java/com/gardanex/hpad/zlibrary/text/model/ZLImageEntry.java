package com.gardanex.hpad.zlibrary.text.model;

import com.gardanex.hpad.zlibrary.core.image.ZLImage;

import java.util.Map;

/**
 * An image in a paragraph, named by Id in its model's image map.
 */
public final class ZLImageEntry {
	private final Map<String, ZLImage> myImageMap;
	public final String Id;

	ZLImageEntry(Map<String, ZLImage> imageMap, String id) {
		myImageMap = imageMap;
		Id = id;
	}

	public ZLImage getImage() {
		return myImageMap.get(Id);
	}
}
