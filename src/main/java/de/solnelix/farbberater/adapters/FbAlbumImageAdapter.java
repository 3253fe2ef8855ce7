/*
 * Fills a grid with one ImageView per PhotoItem, each sized from the screen width and loaded from
 * the item's source URL through AQuery. The list handed to the constructor is read directly by
 * getCount and getItem, and getItemId is simply the position.
 */
package de.solnelix.farbberater.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.fb.dto.PhotoItem;

import java.util.ArrayList;

/**
 * Shows the photos of a Facebook album as square grid tiles.
 */
public class FbAlbumImageAdapter extends ArrayAdapter<PhotoItem>  {

	private Context context;
    private ArrayList<PhotoItem> photos;
    private AQuery aq;
    
    
    public FbAlbumImageAdapter(Context c, ArrayList<PhotoItem> photosList) {
    	super(c, 0, photosList);
    	aq = new AQuery(c);
    	context = c;
    	photos = photosList;
    }

    public int getCount() {
        return photos.size();
    }

    public PhotoItem getItem(int position) {
        return photos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call instead of reusing convertView, so each bind asks
        // AQuery for the image again; the two true flags request its memory and file caches, and
        // the all-brands drawable is the fallback image.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int sizeSquare = getSizeSquare();
        imageView.setLayoutParams(new AbsListView.LayoutParams(sizeSquare,sizeSquare));
           
        PhotoItem item = getItem(position);
        String pictureUrl = item.getSourceUrl();
        
        try {
        	aq.id(imageView).image(pictureUrl, true, true, 0, R.drawable.list_ic_all_brands);
        }
        catch(Exception x) {
			Log.e("TAG", "getView", x);
		}
           
        return imageView;
    }
	
	// three columns with padding on both sides and between them
	private int getSizeSquare() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int padding = context.getResources().getDimensionPixelSize(R.dimen.fb_gridview_padding);
		// Four paddings cover the two outer edges plus the two gaps between three columns; e.g.
		// width 1080 with padding 12 gives (1080 - 48) / 3 = 344 pixels, with integer division
		// dropping any remainder.
		int paddingSum = padding * 4;
		return (screenWidth - paddingSum) / 3;
	}
}
