package com.gardanex.hpad.zlibrary.core.image;

/**
 * An image decoded for the platform, as made by ZLImageManager.
 */
public interface ZLImageData {
}
