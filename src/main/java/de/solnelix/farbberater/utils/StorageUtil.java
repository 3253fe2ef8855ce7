package de.solnelix.farbberater.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageUtil {

	/**
	 * Creates a new, empty, uniquely named image file for the camera to write into: in the app's
	 * pictures folder on external storage, or in its files folder when that is missing. Null for
	 * another media type or when the file can't be created.
	 */
	public static File getOutputMediaFile(Context context, int mediaType) {
		if (mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
			return null;
		}
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		try {
			return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", dir);
		} catch (IOException e) {
			Log.e(StorageUtil.class.getSimpleName(), "can't create the image file", e);
			return null;
		}
	}
}
