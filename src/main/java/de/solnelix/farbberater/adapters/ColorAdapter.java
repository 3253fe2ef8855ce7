/*
 * Shows a list of shades, each row with a thumbnail recoloured toward the picked colour and a
 * code-plus-title label. getView hands out finished thumbnails from coloredBitmaps, or starts one
 * ColorizeTask for a missing position and shows a blank placeholder. The task gets its thumbnail
 * from ThumbsFabric, which looks in memory, then in a PNG file under the app's files directory,
 * and only then colorizes. When a task finishes, updateImage stores the result and redraws the
 * list if the position lies in the visible range. coloredBitmaps and tasks are parallel lists
 * indexed by position, sized to the item count by the constructor and by notifyDataSetChanged.
 */
package de.solnelix.farbberater.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.colorize.Colorizer;
import de.solnelix.farbberater.data.ColorData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColorAdapter extends ArrayAdapter<ColorData> {
	public static final String CACHE_FOLDER_NAME = "colors-cache";
	final ThumbsFabric thumbsFabric;
	/**
	 * Slot i holds the finished thumbnail for position i or null; slot i of tasks holds its
	 * running task, set back to null when that task completes.
	 */
	ArrayList<Bitmap> coloredBitmaps;
	ArrayList<ColorizeTask> tasks;
	ListView listView;
	int pickedColor;
	Bitmap emptyBitmap;

	public ColorAdapter(Context context, int textViewResourceId,
			List<ColorData> objects, int pickedColor, ListView listView,
			ThumbsFabric thumbsFabric) {
		super(context, textViewResourceId, objects);
		this.listView = listView;
		this.thumbsFabric = thumbsFabric;
		this.pickedColor = pickedColor;
		// Both lists are padded with nulls so set(position, ...) in getView and updateImage works
		// for any valid position.
		coloredBitmaps = new ArrayList<Bitmap>(objects.size());
		tasks = new ArrayList<ColorAdapter.ColorizeTask>(objects.size());

		for (int i = 0; i < objects.size(); i++) {
			coloredBitmaps.add(null);
			tasks.add(null);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			convertView = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.choose_color_listview_item, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ColorData item = getItem(position);

		if (item != null) {
			Bitmap image = coloredBitmaps.get(position);
			if (image == null) {
				// At most one task runs per position. Rebinds while it runs get the blank
				// placeholder too, so a recycled row drops the thumbnail of its earlier position.
				if (tasks.get(position) == null) {
					// colorize in the background and show a blank placeholder meanwhile
					ColorizeTask task = new ColorizeTask(position);
					tasks.set(position, task);
					task.execute(item);
					// The placeholder is made once, sized from the first item that needs one, then
					// shared by all rows still waiting.
					if (emptyBitmap == null)
						emptyBitmap = Bitmap.createBitmap(item.getBitmap().getWidth(), item.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
				}
				image = emptyBitmap;
			}
			holder.populate(item, image);

		}

		return convertView;
	}

	/**
	 * Cancels pending tasks without interrupting them; a cancelled AsyncTask gets onCancelled
	 * instead of onPostExecute, so it never writes into the rebuilt lists. Both lists are then
	 * rebuilt at the new count, dropping thumbnails of the old data.
	 */
	@Override
	public void notifyDataSetChanged() {
		for (int i = 0; i < tasks.size(); i++) {
			if (tasks.get(i) != null)
				tasks.get(i).cancel(false);
		}
		coloredBitmaps.clear();
		tasks.clear();
		for (int i = 0; i < getCount(); i++) {
			coloredBitmaps.add(null);
			tasks.add(null);
		}

		super.notifyDataSetChanged();
	}

	private Bitmap colorize(ColorData item) {
		return thumbsFabric.getThumb(item);
	}

	/**
	 * Runs on the main thread through onPostExecute. With first visible position 10 and 6 attached
	 * children, a result for index 13 triggers invalidateViews, while one for 30 is only stored
	 * and shown on a later bind.
	 */
	private void updateImage(int index, Bitmap image) {
		coloredBitmaps.set(index, image);
		tasks.set(index, null);
		if (listView.getFirstVisiblePosition() <= index
				&& index <= listView.getFirstVisiblePosition()
						+ getVisibleCount()) {
			listView.invalidateViews();
		}
	}

	private int getVisibleCount() {
		int count = 0;
		for (int i = 0; i <= listView.getLastVisiblePosition(); i++) {
			if (listView.getChildAt(i) != null)
				count++;
		}
		return count;
	}

	private class ColorizeTask extends AsyncTask<Object, Float, Bitmap> {
		int index;

		public ColorizeTask(int index) {
			this.index = index;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			ColorData colorData = (ColorData) params[0];
			return colorize(colorData);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			updateImage(index, result);
		}
	}

	private class Holder {

		private ImageView image;
		private TextView text;

		public Holder(View v) {
			image = (ImageView) v.findViewById(R.id.item_imageview);
			text = (TextView) v.findViewById(R.id.item_textview);
		}

		public void populate(ColorData item, Bitmap bitmap) {
			if (bitmap != null)
				image.setImageBitmap(bitmap);
			StringBuilder title = new StringBuilder();
			title.append(item.getCode()).append(" ").append(item.getTitle());
			text.setText(title.toString());
		}
	}

	/**
	 * Thumbnails belong to one picked colour: the cache folder is colors-cache/<pickedColor> under
	 * the app's files directory, so each picked colour gets its own set of PNGs.
	 */
	public static class ThumbsFabric {
		public final File cacheDir;
		HashMap<String, Bitmap> cacheMap;
		int pickedColor;
		Colorizer colorizer;

		public ThumbsFabric(Context context, int pickedColor) {
			this.pickedColor = pickedColor;
			this.cacheDir = new File(context.getFilesDir(), CACHE_FOLDER_NAME
					+ "/" + pickedColor);
			cacheDir.mkdirs();
			this.cacheMap = new HashMap<String, Bitmap>();
		}

		// memory cache first, then the PNG file cache, otherwise colorize and store
		public Bitmap getThumb(ColorData item) {
			Bitmap res;
			// The key is item.toString(), so items with the same string share one thumbnail, both
			// in memory and in the file name.
			String key = item.toString();
			if (cacheMap.containsKey(key))
				res = cacheMap.get(key);
			else {
				File cachedFile = getCachedFile(item);
				if (cachedFile.exists()) {
					res = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
					cacheMap.put(key, res);
				} else {
					Bitmap src = item.getBitmap();

					// The Colorizer is created lazily from the first source bitmap's size and
					// reused for all later items.
					if (colorizer == null)
						colorizer = new Colorizer(src.getWidth(),
								src.getHeight());
					res = colorizer.overlayBlending(src, item.getCodeColor(),
							pickedColor, false);
					// A failed write is only logged; the thumbnail is still returned and kept in
					// memory, just without a file on disk.
					try {
						FileOutputStream os = new FileOutputStream(cachedFile);
						res.compress(Bitmap.CompressFormat.PNG, 100, os);
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					cacheMap.put(key, res);
				}
			}
			return res;
		}

		private File getCachedFile(ColorData item) {
			return new File(cacheDir, item + ".png");
		}
	}
}
