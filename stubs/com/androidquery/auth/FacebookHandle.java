/*
 * Stand-in for AQuery's Facebook sign-in (a sign-in service, not rebuilt here; the AQuery jar on
 * Maven Central lacks this class). Signing in asks the user on a plain dialog (log in or cancel)
 * and keeps a made-up token in the app's preferences; no Facebook account is involved. Graph
 * requests get the token as access_token and go to the address in the system property
 * "facebook.graph" (default: Facebook's own), so runs and tests can point them at the Graph
 * stand-in in stubs/facebook/graph on this machine.
 */
package com.androidquery.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.UUID;

public class FacebookHandle extends AccountHandle {

	public static final String GRAPH_PROPERTY = "facebook.graph";
	private static final String FACEBOOK_GRAPH = "https://graph.facebook.com";
	private static final String TOKEN_KEY = "facebook_token";

	private final Activity act;
	private final String appId;
	private final String permissions;
	private final SharedPreferences prefs;

	public FacebookHandle(Activity act, String appId, String permissions) {
		this.act = act;
		this.appId = appId;
		this.permissions = permissions;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(act);
	}

	private String getToken() {
		return prefs.getString(TOKEN_KEY, null);
	}

	@Override
	public boolean authenticated() {
		return getToken() != null;
	}

	/**
	 * Asks on a dialog; logging in keeps a new token and runs the waiting requests, cancelling
	 * fails them.
	 */
	@Override
	protected void auth() {
		new AlertDialog.Builder(act).setTitle("Facebook")
				.setMessage("Mit Facebook anmelden? (" + appId + ": " + permissions + ")")
				.setPositiveButton("Anmelden", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putString(TOKEN_KEY, UUID.randomUUID().toString()).commit();
						success(act);
					}
				}).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						failure(act, AjaxStatus.AUTH_ERROR, "cancelled");
					}
				}).show();
	}

	/**
	 * A refused token (401) is forgotten; the request then fails as signed out, and the next one
	 * signs in again.
	 */
	@Override
	public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
		return status.getCode() == 401;
	}

	@Override
	public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
		unauth();
		return false;
	}

	/**
	 * Sends Graph requests to the address set in "facebook.graph", with the token.
	 */
	@Override
	public String getNetworkUrl(String url) {
		String graph = System.getProperty(GRAPH_PROPERTY, FACEBOOK_GRAPH);
		if (url.startsWith(FACEBOOK_GRAPH)) {
			url = graph + url.substring(FACEBOOK_GRAPH.length());
		}
		return Uri.parse(url).buildUpon().appendQueryParameter("access_token", getToken()).build().toString();
	}

	@Override
	public void unauth() {
		prefs.edit().remove(TOKEN_KEY).commit();
	}
}
