package de.solnelix.farbberater.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * Reads how far an image must be turned to stand upright.
 */
public class ExifHelper {

	/**
	 * Degrees (0, 90, 180 or 270) from the EXIF orientation of the image file the uri names; 0 when
	 * the file has none or can't be read.
	 */
	public static float rotationForImage(Context context, Uri uri) {
		try {
			ExifInterface exif = new ExifInterface(uri.getPath());
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Log.d(ExifHelper.class.getSimpleName(), "no exif for " + uri, e);
			return 0;
		}
	}
}
