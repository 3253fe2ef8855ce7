/*
 * Wraps the private SharedPreferences file "default" with typed getters and setters, each
 * committed synchronously. It also keeps a list of saved sessions as one JSON array string under
 * SHARED_JSON. saveToPref appends an entry stamped with the current time in milliseconds, and that
 * timestamp is the id that deleteFromPrefById matches. saveToPrefFirst replaces the whole list
 * with one entry that has no timestamp. getFromPref parses the entries into NoteBitmaps, keeps the
 * first entry in place and sorts the rest.
 */
package de.solnelix.farbberater.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import de.solnelix.farbberater.data.NoteBitmaps;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
	public static final String SHARED_FIRST = "shared_first";
	public static final String SHARED_JSON = "shared_json";

	private final SharedPreferences settings;

	public Settings(Context context) {
		settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		// A missing key reads as the empty string.
		return settings.getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		return settings.getString(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return settings.getBoolean(key, defaultValue);
	}

	public void clear() {
		Editor editor = settings.edit();
		editor.clear();
		// commit() writes to disk synchronously before returning.
		editor.commit();
	}
	

	public void putString(String key, String value) {
		Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Stores false, while getFirstStart defaults to true, so it reports true until this has been
	 * called once.
	 */
	public void putFirstStart() {
		Editor editor = settings.edit();
		editor.putBoolean(SHARED_FIRST, false);
		editor.commit();
	}

	public boolean getFirstStart() {
		return settings.getBoolean(SHARED_FIRST, true);
	}
	
	public void putJSON(String value){
		Editor editor = settings.edit();
		editor.putString(SHARED_JSON, value);
		editor.commit();
	}
	
	/**
	 * Returns an empty array when no list has been saved yet.
	 */
	public String getJSON(){
		return settings.getString(SHARED_JSON, "[]");
	}
	
	public long saveToPref(String photoPath, String maskPath, String origMask, int pickedColor, float dx, float dy, 
			float angle, float zoom) {
		String jString = getJSON();
		JSONArray jArray = null;
	    // Stays 0 if building the entry throws a JSONException before the timestamp is set.
	    long timestamp = 0; 
	    
		try {
			jArray = new JSONArray(jString);
			JSONObject jObj = new JSONObject();
			
			jObj.put("photo", photoPath);
			jObj.put("mask", maskPath);
			jObj.put("picked", pickedColor);
			jObj.put("origmask", origMask);
			jObj.put("dx", dx);
			jObj.put("dy", dy);
			jObj.put("angle", angle);
			jObj.put("zoom", zoom);
			
			// This millisecond value is the entry's id; two saves in the same millisecond would
			// share an id, and deleteFromPrefById would remove both.
			timestamp = System.currentTimeMillis();
			
			jObj.put("timestamp", timestamp);
			
			
			jArray.put(jObj);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		putJSON(jArray.toString());
		
		return timestamp;
	}
	
	public ArrayList<NoteBitmaps> getFromPref() {
		 ArrayList<NoteBitmaps> result = new ArrayList<NoteBitmaps>();
		
		 String jString = getJSON();
		 
		 try {
			JSONArray jArray = new JSONArray(jString);
			
			for (int i = 0; i < jArray.length(); i ++){
				JSONObject loopJson = jArray.getJSONObject(i);
				
				// Missing fields fall back to zoom 1, offsets and angle 0, and timestamp 0; the
				// entry written by saveToPrefFirst has no timestamp, so it reads as 0.
				result.add(new NoteBitmaps(loopJson.optString(
						"photo"), loopJson.optString("mask"),
						loopJson.optString("origmask"),
						loopJson.optInt("picked"), 
						loopJson.optDouble("dx", 0),
						loopJson.optDouble("dy", 0),
						loopJson.optDouble("zoom", 1),
						loopJson.optDouble("angle", 0),
						loopJson.optLong("timestamp", 0)
						));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		// the first entry stays in place, the rest is sorted
		if (result.size() > 1) {
			// subList is a view of result, so sorting it with NoteBitmaps' natural order reorders
			// result itself from index 1 onward.
			Collections.sort(result.subList(1, result.size()));
		}
		
		
		
		return result;
	}
	
	
	/**
	 * Overwrites every stored entry with a single new one.
	 */
	public void saveToPrefFirst(String photo, String mask, int pickedColor) {
		JSONArray jArray = new JSONArray();
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("photo", photo);
			jObj.put("mask", mask);
			jObj.put("picked", pickedColor);
			jObj.put("origmask", mask);
			// Starts with no offset, angle 0 and zoom 1, the same values getFromPref uses when
			// these fields are missing.
			jObj.put("dx", 0);
			jObj.put("dy", 0);
			jObj.put("angle", 0);
			jObj.put("zoom", 1);
			jArray.put(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		putJSON(jArray.toString());
	}
	
	public void deleteFromPrefById(long timestamp){
		JSONArray resultArray = null;
		try {
			resultArray = new JSONArray();
			
			JSONArray jArray = new JSONArray(getJSON());
			
			
			for (int i = 0; i < jArray.length(); i ++){
				Log.d("DEBUG", "timestamp in jarray: " + jArray.optJSONObject(i).optLong("timestamp") + "; timestamp: " + timestamp);
				
				// Entries whose timestamp matches are left out of resultArray and all others are
				// copied; an entry without a timestamp reads as 0 here.
				if (!(jArray.optJSONObject(i).optLong("timestamp") == timestamp)){
					resultArray.put(jArray.getJSONObject(i));
				} 
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		
		// Overwrites the stored list with the remaining entries.
		putJSON(resultArray.toString());
	}
	

}
