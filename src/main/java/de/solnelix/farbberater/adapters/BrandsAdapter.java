/*
 * Lists brands as rows with a display title and an icon. The constructor fills a lookup from the
 * short brand keys carried in BrandData titles to localized full names. getView reuses rows via a
 * Holder kept in the view tag, and the Holder turns each BrandData into its full name, an optional
 * no-shades suffix, and an icon drawable whose name is built from the same key.
 */
package de.solnelix.farbberater.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.data.BrandData;
import de.solnelix.farbberater.data.ColorData;

import java.util.HashMap;
import java.util.List;

public class BrandsAdapter extends ArrayAdapter<BrandData> {
	/**
	 * Keys are the raw titles BrandData carries; values are the matching string resources, loaded
	 * once in the constructor.
	 */
	private HashMap<String, String> brandsMap;


	public BrandsAdapter(Context context, int textViewResourceId, List<BrandData> objects) {
		super(context, textViewResourceId, objects);
		initMap(context.getResources());
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.brands_listview_item, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (Holder) convertView.getTag();
		}

		BrandData item = getItem(position);

		if(item != null) {
			holder.populate(item);
		}

		return convertView;
	}

	/**
	 * Gives null for any title not put into the map by initMap, which holds thirteen keys.
	 */
	public String getBrandsFullTitle(String titleParsed) {
		return brandsMap.get(titleParsed);
	}

	private void initMap(Resources r) {
		brandsMap = new HashMap<String, String>();
		brandsMap.put("brillance", r.getString(R.string.brand_brillance));
		brandsMap.put("blonde", r.getString(R.string.brand_blonde));
		brandsMap.put("brillance_creme", r.getString(R.string.brand_brillance_creme));
		brandsMap.put("color_ultimate", r.getString(R.string.brand_color_ultimate));
		brandsMap.put("country_colors", r.getString(R.string.brand_country_colors));
		brandsMap.put("diadem", r.getString(R.string.brand_diadem));
		brandsMap.put("live", r.getString(R.string.brand_live));
		brandsMap.put("million_color", r.getString(R.string.brand_million_color));
		brandsMap.put("perfect_mousse", r.getString(R.string.brand_perfect_mousse));
		brandsMap.put("poly_creme", r.getString(R.string.brand_poly_creme));
		brandsMap.put("poly_toenung", r.getString(R.string.brand_poly_toenung));
		brandsMap.put("sensual_colors", r.getString(R.string.brand_sensual_colors));
		brandsMap.put("all_brands", r.getString(R.string.brand_all_brands));
	}
	
	

	private class Holder {

		private TextView text;
		private ImageView image;

		public Holder(View v) {
			text = (TextView) v.findViewById(R.id.item_brands_textview);
			image = (ImageView) v.findViewById(R.id.item_brands_imageview);
		}

		public void populate(BrandData item) {
			text.setText(getBrandsFullTitle(item.getTitle()));

			// a brand without any shade that has a color code gets marked as such
			boolean flagRemove = true;
			// The loop keeps going after the flag clears, but one nonzero code is enough; an empty
			// shade list leaves flagRemove true, so such a brand also gets the suffix.
			for(ColorData itemsColor : item.getList()) {
				if(itemsColor.getCodeColor() != 0) {
					flagRemove = false;
				}
			}

			if(flagRemove) {
				// Appends to the full name already set, giving the full name, a space, then the
				// none-shades string.
				text.setText(text.getText() + " " + getContext().getResources().getString(R.string.brand_none_shades));
			}

			// The icon name is list_ic_ plus the raw title, e.g. list_ic_diadem for the key
			// diadem; getIdentifier returns 0 when no drawable has that name.
			int resId = getContext().getResources().getIdentifier("list_ic_" + item.getTitle(), "drawable", getContext().getPackageName());
			image.setBackgroundResource(resId);

		}
	}
}
