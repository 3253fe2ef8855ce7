/*
 * Turns one album's Graph photos answer into PhotoItem objects, in array order. A null answer, a
 * missing data array or any entry without id or source throws JSONException, so one bad entry
 * fails the whole list instead of being skipped.
 */
package de.solnelix.farbberater.fb.parser;

import de.solnelix.farbberater.fb.dto.PhotoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Graph answer {"data":[{"id", "source"}, ...]} for the photos of one album.
 */
public class PhotoParser implements Parser<ArrayList<PhotoItem>> {
	private static final long serialVersionUID = 1L;

	@Override
	public ArrayList<PhotoItem> parse(JSONObject json) throws JSONException {
		if (json == null) {
			throw new JSONException("no answer");
		}
		ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject photo = data.getJSONObject(i);
			photos.add(new PhotoItem(photo.getString("id"), photo.getString("source")));
		}
		return photos;
	}
}
