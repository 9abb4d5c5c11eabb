/*
 * Marker type for images; it declares no members of its own.
 */
package com.gardanex.hpad.zlibrary.core.image;

public interface ZLImage {
}
