package de.solnelix.farbberater.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads the fonts from the assets once and keeps them, since each createFromAsset reads the file
 * again.
 */
public class FontUtil {
	public static final String ROBOTO = "fonts/Roboto-Regular.ttf";
	public static final String ROBOTO_MEDIUM = "fonts/Roboto-Medium.ttf";
	public static final String DANIEL_BK = "fonts/DanielBk.ttf";
	public static final String HELVETICA_BOLD = "fonts/Helvetica-Bold.ttf";

	private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static synchronized Typeface get(Context context, String fontPath) {
		Typeface typeface = fonts.get(fontPath);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
			fonts.put(fontPath, typeface);
		}
		return typeface;
	}
}
