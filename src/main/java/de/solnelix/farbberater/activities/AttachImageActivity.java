/*
 * Abstract base activity that obtains an image file from a camera capture, a gallery pick or
 * FbPhotoGalleryActivity, then hands it to the subclass through showImagePreview. Each start
 * method launches a picker with its own request code, and onActivityResult routes the result by
 * that code into mediaFile and the flags. onResume then shows the preview when a result has
 * arrived. Some gallery URIs are copied into a local file by a background DownloadImage task,
 * whose completion sets mediaFile and shows the preview again. mediaFile and imageFromCamera
 * survive recreation through the saved state bundle, and SerialExecutor is an independent helper
 * that runs queued Runnables one at a time on its own thread.
 */
package de.solnelix.farbberater.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;

import de.solnelix.farbberater.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

public abstract class AttachImageActivity extends SherlockActivity {

	private static final String TAG = AttachImageActivity.class.getSimpleName();

	/**
	 * The three request codes are consecutive (100500, 100501, 100502) so that onActivityResult
	 * can tell the pickers apart.
	 */
	protected static final int REQUEST_CODE_PHOTO_GALLERY = 100500;
	protected static final int REQUEST_CODE_CAPTURE_IMAGE_ACTIVITY = REQUEST_CODE_PHOTO_GALLERY + 1;
	protected static final int REQUEST_CODE_FB_GALLERY_ACTIVITY = REQUEST_CODE_CAPTURE_IMAGE_ACTIVITY + 1;

	protected static final String STATE_IMAGE_FROM_CAMERA = "STATE_IMAGE_FROM_CAMERA";
	protected static final String STATE_ATTACHED_IMAGE_FILE_URI = "STATE_ATTACHED_IMAGE_FILE_URI";

	/**
	 * The attached image. It is null after starting a gallery or FbPhotoGalleryActivity pick until
	 * a result fills it, and it is stored as a Serializable in the saved state.
	 */
	protected File mediaFile;

	protected boolean imageFromCamera = false;
	protected boolean fromOnResult = false;
	/**
	 * True while a DownloadImage copy is running; onPostExecute clears it.
	 */
	protected boolean downloading = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showImagePreview runs from inside super.onCreate here, so a subclass implementation can
		// be called before the subclass's own onCreate code that follows that call.
		if (savedInstanceState != null) {
			imageFromCamera = savedInstanceState.getBoolean(STATE_IMAGE_FROM_CAMERA);
			mediaFile = (File) savedInstanceState.getSerializable(STATE_ATTACHED_IMAGE_FILE_URI);
			showImagePreview();
		}
	}

	@Override
	protected void onResume() {
		// onActivityResult runs before onResume when returning from a picker. fromOnResult is never
		// cleared in this class; MainActivity clears it once its import has ended.
		if (fromOnResult) {
			showImagePreview();
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// The File object itself is stored, since File is Serializable, even though the key's name
		// mentions a URI.
		outState.putSerializable(STATE_ATTACHED_IMAGE_FILE_URI, mediaFile);
		outState.putBoolean(STATE_IMAGE_FROM_CAMERA, imageFromCamera);
		super.onSaveInstanceState(outState);
	}

	protected void startCamera() {

		// The camera app writes into this pre-created file via EXTRA_OUTPUT; a cancelled capture
		// deletes it in onActivityResult.
		mediaFile = StorageUtil.getOutputMediaFile(this, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile)); // set the image file name

		// start the image capture Intent
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE_ACTIVITY);
	}

	protected void startGallery() {
		// Cleared so that a gallery result yielding no file does not leave an earlier image
		// attached.
		mediaFile = null;
		final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(photoPickerIntent, REQUEST_CODE_PHOTO_GALLERY);
	}

	protected void startFbActivity() {
		final Intent fbPhotoGalleryIntent = new Intent(this, FbPhotoGalleryActivity.class);
		mediaFile = null;
		startActivityForResult(fbPhotoGalleryIntent, REQUEST_CODE_FB_GALLERY_ACTIVITY);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_CAPTURE_IMAGE_ACTIVITY:
			if (resultCode == RESULT_OK) {
				Log.d(TAG, mediaFile.getAbsolutePath());
				imageFromCamera = true;
				fromOnResult = true;
			} else {
				mediaFile.delete();
			}
			break;
		case REQUEST_CODE_PHOTO_GALLERY:
			if (resultCode == RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				// DATA supplies a direct file path, while DISPLAY_NAME is only checked to decide
				// whether a gallery3d row can be copied.
				final String[] filePathColumn = { MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME };
				// The query uses the URI as returned, before the rewrite below, so the cursor
				// describes the unrewritten URI.
				final Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

				// older gallery provider URIs are served by the Google gallery provider
				if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
					final String googleGalleryUri = selectedImage.toString().replace("com.android.gallery3d",
							"com.google.android.gallery3d");
					selectedImage = Uri.parse(googleGalleryUri);
				}

				// A gallery3d URI that has a display name is copied in the background. Other URIs
				// with a cursor give a direct file path; one with no row or no path gives no file.
				// A URI with no cursor is fetched as a URL.
				if (cursor != null) {
					final boolean hasRow = cursor.moveToFirst();
					final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// This test runs on the rewritten URI, so URIs from both gallery3d provider
					// prefixes take this branch.
					if (selectedImage.toString().startsWith("content://com.google.android.gallery3d")) {
						if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
							final DownloadImage task = new DownloadImage(selectedImage);
							// Every copy uses the same file name, so each download overwrites the
							// previous one in the cache directory.
							task.execute("image_file_name.jpg");
							downloading = true;
						}
						cursor.close();
					} else {
						final String filePath = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : null;
						cursor.close();
						mediaFile = filePath != null ? new File(filePath) : null;
						downloading = false;
					}
				} else if ((selectedImage != null) && (selectedImage.toString().length() > 0)) {
					final DownloadImage task = new DownloadImage(selectedImage);
					task.execute("image_file_name.jpg");
					downloading = true;
				}
				// This is set even while a copy is still running. onResume may therefore show the
				// preview before mediaFile is filled in.
				imageFromCamera = false;
				fromOnResult = true;

			}
			break;
		case REQUEST_CODE_FB_GALLERY_ACTIVITY:
			if (resultCode == RESULT_OK) {
				// This picker returns a ready File in its extras and, like the camera, marks the
				// image as imageFromCamera.
				mediaFile = (File) data.getSerializableExtra(FbPhotoGalleryActivity.EXTRA_FILE_FB_RESULT);
				imageFromCamera = true;
				fromOnResult = true;
			}
			break;
		default:
			break;
		}
	}

	protected File getAttachedImageFile() {
		return mediaFile;
	}

	/**
	 * Runs on the background thread of DownloadImage. It writes into a subfolder of external
	 * storage when that is mounted, otherwise into the app cache dir. It reads gallery3d URIs
	 * through the content resolver and any other URI as a java.net.URL, and it returns null on any
	 * exception.
	 */
	private File downloadBitmap(final String sdCardFileName, Uri url) {
		File cacheDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), ".OCFL311");
		} else {
			cacheDir = this.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		final File f = new File(cacheDir, sdCardFileName);
		try {
			InputStream is;
			if (url.toString().startsWith("content://com.google.android.gallery3d")) {
				is = getContentResolver().openInputStream(url);
			} else {
				is = new URL(url.toString()).openStream();
			}

			final OutputStream os = new FileOutputStream(f);
			// The finally block closes both streams even when copying fails, and the outer catch
			// then turns the failure into a null result.
			try {
				copyStream(is, os);
			} finally {
				os.close();
				is.close();
			}
		} catch (final Exception ex) {
			Log.d(TAG, "Exception while downloading bitmap", ex);
			return null;
		}
		return f;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; for example, 2500 bytes are written as
	 * 1024, 1024 and then 452.
	 */
	private void copyStream(final InputStream is, final OutputStream os) throws IOException {
		final byte[] buffer = new byte[1024];
		while (true) {
			final int len = is.read(buffer);
			if (len == -1) {
				break;
			}
			os.write(buffer, 0, len);
		}
	}

	/**
	 * doInBackground runs off the UI thread, while onPostExecute runs on the UI thread, so
	 * mediaFile is updated and the preview drawn on the UI thread.
	 */
	private class DownloadImage extends AsyncTask<String, Float, File> {

		Uri uri;

		public DownloadImage(Uri uri) {
			this.uri = uri;
		}

		@Override
		protected File doInBackground(final String... params) {
			final String sdCardFileName = params[0];
			return downloadBitmap(sdCardFileName, uri);
		}

		@Override
		protected void onPostExecute(final File result) {
			super.onPostExecute(result);
			// The result is null when the copy failed, and the preview is still requested in that
			// case.
			mediaFile = result;
			downloading = false;
			showImagePreview();
		}
	}

	protected abstract void showImagePreview();

	/**
	 * A single daemon thread draining a queue of at most 10 commands. Commands only run once
	 * start() has been called, and the daemon flag keeps this thread from holding the process
	 * open.
	 */
	public static class SerialExecutor extends Thread implements Executor {
		/**
		 * A sentinel that the run loop recognises by identity, not by running it.
		 */
		final Runnable EXIT_RUNNABLE = new Runnable() {
			@Override
			public void run() {
			}
		};
		BlockingQueue<Runnable> commands = new ArrayBlockingQueue<Runnable>(10);

		public SerialExecutor() {
			setDaemon(true);
		}

		@Override
		public void execute(final Runnable command) {
			try {
				// put blocks while 10 commands are pending; if interrupted, the command is dropped
				// without notice.
				commands.put(command);
			} catch (final InterruptedException e) {
				/* intentionally blank */
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					final Runnable command = commands.take();
					if (command == EXIT_RUNNABLE) {
						return;
					}
					command.run();
				}
			} catch (final InterruptedException e) {
				/* intentionally blank */
			}
		}

		/**
		 * Pending commands are discarded, and the sentinel makes the loop return once the command
		 * currently running finishes.
		 */
		public void exit() {
			commands.clear();
			try {
				commands.put(EXIT_RUNNABLE);
			} catch (final InterruptedException e) {
				/* intentionally blank */
			}
		}
	}
}
