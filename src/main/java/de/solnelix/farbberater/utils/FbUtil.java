/*
 * Fetches Facebook albums, and the photos of one album, through AQuery with a Facebook handle that
 * asks for the user_photos permission. Each request runs asynchronously. When the response
 * arrives, the code checks whether the handle is authenticated: if so, the JSON is parsed into DTO
 * lists and passed to the result callback given to the constructor; if not, the auth error
 * callback fires instead. A constructor sets at most one result callback, so a result whose
 * callback is null is dropped.
 */
package de.solnelix.farbberater.utils;

import android.app.Activity;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.auth.FacebookHandle;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.fb.dto.AlbumItem;
import de.solnelix.farbberater.fb.dto.PhotoItem;
import de.solnelix.farbberater.fb.parser.AlbumsParser;
import de.solnelix.farbberater.fb.parser.PhotoParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FbUtil {

	private AQuery aq;
	private FacebookHandle handle;
	private LoadPhotoCallback photoCallback;
	private LoadAlbumsCallback albumsCallback;
	private AuthErrorCallback authErrorCallback;
	private ArrayList<AlbumItem> albums;
	private ArrayList<PhotoItem> photos;
	private Context context;

	public interface LoadPhotoCallback {
		public void onLoad(ArrayList<PhotoItem> photos);
	}

	public interface LoadAlbumsCallback {
		public void onLoad(ArrayList<AlbumItem> albums);
	}

	public interface AuthErrorCallback {
		public void onError();
	}

	public FbUtil(Context context, AuthErrorCallback authErrorCallback) {
		this.aq = new AQuery(context);
		this.authErrorCallback = authErrorCallback;
		this.context = context;
		// The context must be an Activity, otherwise this cast throws ClassCastException; the app
		// id comes from string resources.
		this.handle = new FacebookHandle((Activity) context, context.getString(R.string.app_id), "user_photos");
	}

	public FbUtil(Context context, LoadPhotoCallback photoCallback, AuthErrorCallback authErrorCallback) {
		this(context, authErrorCallback);
		this.photoCallback = photoCallback;
	}

	public FbUtil(Context context, LoadAlbumsCallback albumsCallback, AuthErrorCallback authErrorCallback) {
		this(context, authErrorCallback);
		this.albumsCallback = albumsCallback;
	}

	/**
	 * Loads the Facebook albums and passes them to the albumsCallback
	 */
	public void getFbAlbums() {
		// Reset on every call, so a failed parse passes an empty list rather than the previous
		// results.
		albums = new ArrayList<AlbumItem>();

		String url = context.getString(R.string.facebook_albums_url);

		// Define callback function for the ajax object
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {

				// Authentication is checked when the response arrives, not before the request is
				// sent.
				if (isAuth()) {
					try {
						// A JSONException is only logged. The field then keeps its earlier value,
						// the empty list, and the albums callback gets that.
						albums = new AlbumsParser().parse(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (albumsCallback != null) {
						albumsCallback.onLoad(albums);
					}
					// The AQuery base callback runs only after the client callback and only on the
					// authenticated path.
					super.callback(url, object, status);
				} else {
					if (authErrorCallback != null) {
						authErrorCallback.onError();
					}
				}
			}
		};

		callback.url(url);
		callback.type(JSONObject.class);

		// Add fb request to AQuery and run it async
		aq.auth(handle).ajax(callback);
	}

	/**
	 * Also used inside both response callbacks to choose between delivering results and reporting
	 * an auth error.
	 */
	public boolean isAuth() {
		return handle.authenticated();
	}

	public void logout() {
		handle.unauth();
	}

	public ArrayList<PhotoItem> getFbPhotos(String albumID) {

		photos = new ArrayList<PhotoItem>();
		// The album id fills the placeholder in the facebook_photos_url format string.
		String url = context.getString(R.string.facebook_photos_url, albumID);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {

				if (isAuth()) {
					try {
						// As with albums, a JSONException keeps the empty list created above, and
						// that list goes to photoCallback.
						photos = new PhotoParser().parse(object);
					} catch (JSONException e) {
						e.printStackTrace();

					}
					if (photoCallback != null) {
						photoCallback.onLoad(photos);
					}
					super.callback(url, object, status);
				} else {
					if (authErrorCallback != null) {
						authErrorCallback.onError();
					}
				}
			}

		};
		cb.url(url);
		cb.type(JSONObject.class);
		aq.auth(handle).ajax(cb);
		// Parsing assigns a new list to the field, so callers get the parsed photos through
		// photoCallback; the value returned is whatever the field holds when ajax() returns.
		return photos;
	}
}
