/*
 * Turns the Graph albums answer into AlbumItem objects, in the order of the data array. A null
 * answer, a missing data array, or an entry without id or name throws JSONException. A missing
 * count becomes an empty string through optString.
 */
package de.solnelix.farbberater.fb.parser;

import de.solnelix.farbberater.fb.dto.AlbumItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Graph answer {"data":[{"id", "name", "count"}, ...]} for the user's albums.
 */
public class AlbumsParser implements Parser<ArrayList<AlbumItem>> {
	private static final long serialVersionUID = 1L;

	@Override
	public ArrayList<AlbumItem> parse(JSONObject json) throws JSONException {
		if (json == null) {
			throw new JSONException("no answer");
		}
		ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject album = data.getJSONObject(i);
			albums.add(new AlbumItem(album.getString("id"), album.getString("name"), album.optString("count")));
		}
		return albums;
	}
}
