/*
 * Pages through a list of colours, each page showing the same photo recoloured inside the mask
 * with that page's colour code. The constructor decodes the photo and mask files once and builds a
 * Colorizer sized to the mask; instantiateItem then blends per page and keeps the latest result
 * for getCompletePhoto. Because getItemPosition answers POSITION_NONE for every page, a
 * notifyDataSetChanged after setColorList makes the pager rebuild all its pages.
 */
package de.solnelix.farbberater.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.solnelix.farbberater.colorize.Colorizer;
import de.solnelix.farbberater.data.ColorData;

import java.util.ArrayList;

public class ApplyColorImagesPagerAdapter extends PagerAdapter {
    private Bitmap maskBitmap, photoBitmap, completePhoto;
    private Context context;
    public ArrayList<ColorData> colorList;
    private Colorizer colorizer;
    private int pickedColor;
    private boolean useLuminosity;

    public ApplyColorImagesPagerAdapter(Context context, ArrayList<ColorData> colorList, String photoPath, String maskPath, int pickedColor, boolean useLuminosity){
        this.context = context;
        this.colorList = colorList;
        this.setData(photoPath, maskPath);
        this.pickedColor = pickedColor;
        this.useLuminosity = useLuminosity;
    }

    @Override
    public int getCount() {
        return colorList.size();
    }

    public void setColorList(ArrayList<ColorData> colorList){
        this.colorList = colorList;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    
    /**
     * Returns the bitmap blended by the latest instantiateItem call; it stays null before any page
     * is built or when no Colorizer exists.
     */
    public Bitmap getCompletePhoto() {
    	return completePhoto;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(context);
        // Without both files there is nothing to recolour, and the page stays empty.
        if (colorizer != null) {
            completePhoto = colorizer.overlayBlending(photoBitmap, maskBitmap, colorList.get(position).getCodeColor(), this.pickedColor, useLuminosity);
            img.setImageBitmap(completePhoto);
        }
        // The tag records which colour position this view shows.
        img.setTag(position);
        container.addView(img, 0);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView)object);
    }

    /**
     * Decoding happens once here, so every page blends from the same source bitmaps; the Colorizer
     * takes its dimensions from the mask, not from the photo.
     */
    private void setData(String photoPath, String maskPath){
        if(photoPath != null && maskPath != null) {
            this.photoBitmap = BitmapFactory.decodeFile(photoPath);
            this.maskBitmap = BitmapFactory.decodeFile(maskPath);
            this.colorizer = new Colorizer(maskBitmap.getWidth(), maskBitmap.getHeight());
        }
        else {
            Log.d("DEBUG", "One of BMP is null");
        }
    }
}
