/*
 * Wraps a single image's bytes in ZLAndroidImageData, which decodes them at once. Returns null for
 * other image kinds, for the image/palm MIME type, or when there are no bytes.
 */
package com.gardanex.hpad.zlibrary.ui.image;

import com.gardanex.hpad.zlibrary.core.image.ZLImage;
import com.gardanex.hpad.zlibrary.core.image.ZLImageManager;
import com.gardanex.hpad.zlibrary.core.image.ZLSingleImage;

public final class ZLAndroidImageManager extends ZLImageManager {
	@Override
	public ZLAndroidImageData getImageData(ZLImage image) {
		if (image instanceof ZLSingleImage) {
			final ZLSingleImage dbImage = (ZLSingleImage)image;
			if (!"image/palm".equals(dbImage.mimeType())) {
				final byte[] data = dbImage.byteData();
				if (data != null) {
					return new ZLAndroidImageData(data);
				}
			}
		}
		return null;
	}
}
