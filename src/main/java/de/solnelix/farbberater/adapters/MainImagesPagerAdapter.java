/*
 * Shows one image per entry in the public images list and reads each photo from its file path only
 * when the pager builds that page. Callers change images directly and must then call
 * notifyDataSetChanged, or the pager works from a stale count. Since no page is ever reported as
 * unchanged, a change means reloading every visible photo from disk.
 */
package de.solnelix.farbberater.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.solnelix.farbberater.data.NoteBitmaps;

import java.util.ArrayList;

/**
 * Pager over the saved entries, one page per entry showing its photo.
 */
public class MainImagesPagerAdapter extends PagerAdapter {
    private Context context;
    public ArrayList<NoteBitmaps> images = new ArrayList<NoteBitmaps>();

    public MainImagesPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so comparing identities is
        // enough.
        return view == object;
    }

    /**
     * POSITION_NONE rebuilds every page on notifyDataSetChanged, so a deleted entry's page goes.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(context);
        // The file is read on the calling thread at full size; if it can't be decoded, decodeFile
        // gives null and the page stays blank.
        img.setImageBitmap(BitmapFactory.decodeFile(images.get(position).getPhotoPath()));
        container.addView(img, 0);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }
}
