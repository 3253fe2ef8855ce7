/*
 * Maps brand key strings to fixed sets of Android resource ids: background, small logo, frame, big
 * logo, icon and recommendation text. The map is filled once by the static block when the class is
 * loaded, and callers read it only through get(). Each entry is immutable, so the same instance is
 * returned on every lookup for a key.
 */
package de.solnelix.farbberater.utils;

import de.solnelix.farbberater.R;

import java.util.HashMap;

public class BrandRes {
	
	/**
	 * Filled only inside the static block, so after class initialization it is only read, through
	 * get().
	 */
	private static final HashMap<String, BrandRes> brands = new HashMap<String, BrandRes>();  
	
	/**
	 * Keys of the brands map; HashMap lookup compares strings exactly, so get() needs these exact
	 * lowercase values.
	 */
	public static final String BRILLANCE = "brillance";
	public static final String BLONDE = "blonde";
	public static final String BRILLANCE_CREME = "brillance_creme";
	public static final String COLOR_ULTIMATE = "color_ultimate";
	public static final String COUNTRY_COLORS = "country_colors";
	public static final String DIADEM = "diadem";
	public static final String LIVE = "live";
	public static final String MILLION_COLOR = "million_color";
	public static final String PERFECT_MOUSSE = "perfect_mousse";
	public static final String POLY_CREME = "poly_creme";
	public static final String POLY_TOENUNG = "poly_toenung";
	public static final String SENSUAL_COLORS = "sensual_colors";
	
	/**
	 * Key for the generic entry that is used when no single brand applies.
	 */
	public static final String ALL_BRANDS = "all_brands";
	
	
	static {
		
		
brands.put(BRILLANCE, new BrandRes(R.drawable.brillance_background, R.drawable.brillance_logo_polaroid, 
		R.drawable.other_colors_frame, R.drawable.brillance_logo, R.drawable.ic_brillance,
		R.string.recommendation_brillance_text
));
	

brands.put(BLONDE, new BrandRes(R.drawable.blonde_background, R.drawable.blonde_logo_polaroid, 
		R.drawable.other_colors_frame, R.drawable.blonde_logo, R.drawable.ic_blonde,
		R.string.recommendation_blonde_text
));

brands.put(BRILLANCE_CREME, new BrandRes(R.drawable.brillance_creme_background, R.drawable.brillance_creme_logo_polaroid, 
		R.drawable.other_colors_frame, R.drawable.brillance_creme_logo, R.drawable.ic_brillance_creme,
		R.string.recommendation_brillance_creme_text
));

brands.put(COLOR_ULTIMATE, new BrandRes(R.drawable.color_ultimate_background, R.drawable.color_ultimate_logo_polaroid, 
		R.drawable.other_colors_frame, R.drawable.color_ultimate_logo, R.drawable.ic_color_ultimate,
		R.string.recommendation_color_ultimate_text
));

brands.put(COUNTRY_COLORS, new BrandRes(R.drawable.country_colors_background, R.drawable.country_colors_logo_polaroid, 
		R.drawable.other_colors_frame, R.drawable.country_colors_logo, R.drawable.ic_country_colors,
		R.string.recommendation_country_colors_text
));

brands.put(DIADEM, new BrandRes(R.drawable.diadem_background, R.drawable.diadem_logo_polaroid, 
		R.drawable.other_colors_frame, R.drawable.diadem_logo, R.drawable.ic_diadem,
		R.string.recommendation_diadem_text
));

brands.put(LIVE, new BrandRes(R.drawable.live_background, R.drawable.live_logo_polaroid, 
		R.drawable.other_colors_frame, R.drawable.live_logo, R.drawable.ic_live,
		R.string.recommendation_live_text
));

brands.put(MILLION_COLOR, new BrandRes(R.drawable.million_color_background, R.drawable.million_color_logo_polaroid, 
		R.drawable.other_colors_frame, R.drawable.million_color_logo, R.drawable.ic_million_color,
		R.string.recommendation_million_color_text
));

// Perfect mousse is the only single brand with its own frame; the other brands share
// other_colors_frame, and the all-brands entry uses working_frame.
brands.put(PERFECT_MOUSSE, new BrandRes(R.drawable.perfect_mousse_background, R.drawable.perfect_mousse_logo_polaroid, 
		R.drawable.perfect_mousse_frame, R.drawable.perfect_mousse_logo, R.drawable.ic_perfect_mousse,
		R.string.recommendation_perfect_mousse_text
));

brands.put(POLY_CREME, new BrandRes(R.drawable.poly_creme_background, R.drawable.poly_creme_logo_polaroid, 
		R.drawable.other_colors_frame, R.drawable.poly_creme_logo, R.drawable.ic_poly_creme,
		R.string.recommendation_poly_creme_text
));

brands.put(POLY_TOENUNG, new BrandRes(R.drawable.poly_toenung_background, R.drawable.poly_toenung_logo_polaroid, 
		R.drawable.other_colors_frame, R.drawable.poly_toenung_logo, R.drawable.ic_poly_toenung,
		R.string.recommendation_poly_toenung_text
));

brands.put(SENSUAL_COLORS, new BrandRes(R.drawable.sensual_colors_background, R.drawable.sensual_colors_logo_polaroid, 
		R.drawable.other_colors_frame, R.drawable.sensual_colors_logo, R.drawable.ic_sensual_colors,
		R.string.recommendation_sensual_colors_text
));

// The generic entry reuses logo_plate for both logo fields and passes -1 as image where every
// brand passes an icon id, so code reading image must handle -1.
brands.put(ALL_BRANDS, new BrandRes(R.drawable.intro_bg, R.drawable.logo_plate, 
		R.drawable.working_frame, R.drawable.logo_plate, -1, 
		R.string.recommendation_text
));


	}

	
	/**
	 * The first five fields hold R.drawable ids and recommendation holds an R.string id, in the
	 * same order as the constructor arguments.
	 */
	public final int bg;
	public final int logo;
	public final int frame;
	public final int logoBig;
	public final int image;
	public final int recommendation;

	/**
	 * Returns null for any key the static block did not put, including null.
	 */
	public static final BrandRes get(String brand) {
		return brands.get(brand);
	}
	
	/**
	 * Private, so the static block is the only place entries are created.
	 */
	private BrandRes(int bg, int logo, int frame, int logoBig, int image, 
			int recommendation
			) {
		this.bg = bg;
		this.logo = logo;
		this.frame = frame;
		this.logoBig = logoBig;
		this.image = image;
		this.recommendation = recommendation;
	}

}
