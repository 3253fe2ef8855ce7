/*
 * Turns a JSON object into a serializable value of type T; implementations are serializable
 * themselves and may throw JSONException.
 */
package de.solnelix.farbberater.fb.parser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T extends Serializable> extends Serializable {
	T parse(JSONObject json) throws JSONException;
}
