/*
 * Shows a freshly colorized photo as a polaroid and lets the user share it or save it to the
 * gallery. onCreate reads the photo path, color name and brand from the intent extras and loads
 * the brand's background and logo. openBitmap then composes the framed image, writes it as a PNG
 * and points filePath at that file. Share sends that file and gallery inserts the in-memory bitmap
 * once. onDestroy recycles the bitmap and deletes the file at filePath. A white flash fades out
 * before the photo slides in.
 */
package de.solnelix.farbberater.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.utils.BrandRes;
import de.solnelix.farbberater.utils.FontUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends SherlockActivity {
	public final static String EXTRA_COLORIZED_PHOTO = "extra_colorized";
	/**
	 * Pixel inset of the photo from the frame's left and right edges, and the photo's base
	 * vertical offset.
	 */
	public final static int    FRAME_MARGIN = 40;
	public final static int    FRAME_BOTTOM_MARGIN = 130;
	
	/**
	 * Starts as the input photo path from the extras; openBitmap replaces it with the composed
	 * PNG's path, which share sends and onDestroy deletes.
	 */
	private String filePath = null;

	private LinearLayout galleryButton;
	private LinearLayout shareButton;
	private ImageView    imageView;
	private Bitmap       completePhoto = null;
	private Bitmap		 polaroidLogo = null;

	private String		 colorName = null;
	private String 		 brandTitle;
	private String		 brandName;
	private RelativeLayout backLayout;
	private View		 flashView;
	/**
	 * URI string returned by MediaStore after a successful save; non-null means the photo is
	 * already in the gallery.
	 */
	private String		 galleryPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable( getResources().getDrawable( R.drawable.ac_bg ) );
		getSupportActionBar().setIcon(R.drawable.ab_logo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlock().getActionBar().setHomeButtonEnabled(true); 

		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity_layout);
		// initView must run after setContentView and before the extras block, which uses
		// backLayout and imageView.
		initView();
		initListener();
		
		// Defaults used when the intent carries no extras.
		brandName = "";
		colorName = "";
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			filePath = extra.getString(EXTRA_COLORIZED_PHOTO);
			colorName = extra.getString(ApplyColorActivity.EXTRA_COLOR_NAME);
			brandTitle = extra.getString(ApplyColorActivity.EXTRA_BRAND);
			brandName = extra.getString(ApplyColorActivity.EXTRA_BRAND_NAME);
			// BrandRes.get(brandTitle) supplies both the background and the logo resource ids for
			// the brand.
			backLayout.setBackgroundResource(BrandRes.get(brandTitle).bg);
			polaroidLogo = BitmapFactory.decodeResource(getResources(), BrandRes.get(brandTitle).logo);
			
			// Needs polaroidLogo, brandName and colorName set first, and filePath still pointing
			// at the input photo.
			completePhoto = openBitmap();
			imageView.setImageBitmap(completePhoto);
		}
		// The image stays hidden until flashOnStart's animation ends.
		flashView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.INVISIBLE);
		flashOnStart();
	}

	private void flashOnStart() {
		// Fades the flash overlay from opaque to transparent over 1000 ms, speeding up as it goes.
		// Only when it ends does it hide the overlay, show the photo and start the slide-in
		// animation.
		AlphaAnimation flashAnimation = new AlphaAnimation(1f, 0f);
		flashAnimation.setInterpolator(new AccelerateInterpolator());
		flashAnimation.setDuration(1000);
		flashAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				flashView.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.VISIBLE);
				imageView.startAnimation(AnimationUtils.loadAnimation(ShareActivity.this, R.anim.palaroid_slide));
			}
		});
		flashView.startAnimation(flashAnimation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both help entries open the intro screen at item 5.
		menu.add(Menu.NONE, MainActivity.AB_HELP, Menu.NONE, getResources().getString(R.string.sherlock_options_item_help)).setIcon(R.drawable.ic_ab_help_selector).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, MainActivity.AB_HELP, Menu.NONE, getResources().getString(R.string.sherlock_options_item_help)).setIcon(R.drawable.ic_ab_help_selector).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(Menu.NONE, MainActivity.AB_CONDITION, Menu.NONE, getResources().getString(R.string.sherlock_options_item_condition)).setIcon(R.drawable.ic_ab_conditions_selector).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returns true for every id, including unhandled ones.
		switch (item.getItemId()) {
		case MainActivity.AB_HELP:

			Intent intent = new Intent(this, IntroActivity.class);
			intent.putExtra(IntroActivity.EXTRA_ID_ITEM, 5);
			startActivity(intent);
			break;

		case MainActivity.AB_CONDITION:
			ConditionsActivity.startActivity(this, ConditionsActivity.FRAGMENT_INFORMATION);
			break;

		case android.R.id.home:
			finish();
			break;
			
		default:
			break;
		}

		return true;
	}	

	@Override
	protected void onDestroy() {
		// The isRecycled check avoids recycling twice. Clearing the field stops later code from
		// drawing a recycled bitmap.
		if ( completePhoto != null && !completePhoto.isRecycled() ) {
			completePhoto.recycle(); 
			completePhoto = null;
		}
		// Deletes the composed PNG, or nothing when no extras were given and filePath stayed null.
		File fileDeleted = filePath != null ? new File(filePath) : null;
		if ( fileDeleted != null ) {
			fileDeleted.delete();
		}
		super.onDestroy();
	}

	private void initView() {
		shareButton = (LinearLayout) findViewById(R.id.share_activity_linear_share);
		galleryButton = (LinearLayout) findViewById(R.id.share_activity_linear_gallery);
		((TextView)findViewById(R.id.share_activity_linear_share_text)).setTypeface(FontUtil.get(this, FontUtil.ROBOTO));
		((TextView)findViewById(R.id.share_activity_linear_gallery_text)).setTypeface(FontUtil.get(this, FontUtil.ROBOTO));
		imageView = (ImageView) findViewById(R.id.share_activity_imageview);
		backLayout = (RelativeLayout) findViewById(R.id.share_activity_background);
		flashView = findViewById(R.id.share_activity_flash_view);
	}

	private void initListener() {

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the file at filePath as an image stream. The message text is formatted
				// with "brand color", e.g. "BrandX Sky Blue".
				File file = new File(filePath);
				Uri pathUri = Uri.fromFile(file);
				String colorNameMail = brandName.concat(" ").concat(colorName);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("image/*");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_phrase_1));
				sendIntent.putExtra(Intent.EXTRA_TEXT,  getResources().getString(R.string.share_phrase_2, colorNameMail));
				sendIntent.putExtra(Intent.EXTRA_STREAM, pathUri);

				startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via)));
				
			}
		});
		
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( completePhoto != null ) {
					String mess = null;
					// The first tap inserts the bitmap titled "brand color". A null result means
					// failure and leaves galleryPath null, so a later tap retries. After a
					// success, taps only report that it is already saved.
					if ( galleryPath == null ) {
						galleryPath = MediaStore.Images.Media.insertImage(getContentResolver(), completePhoto, brandName + " " + colorName, null);
						mess = (galleryPath != null) ? getString(R.string.share_save_in_gallery_ok) : getString(R.string.share_save_in_gallery_error);
					} else {
						mess = getString(R.string.share_save_in_gallery_already_saved);
					}
					
					Toast.makeText(ShareActivity.this, mess, Toast.LENGTH_SHORT).show();
				}
			}
		});
		getSherlock().getActionBar().setHomeButtonEnabled(true); 
	}
	
	// Composes the photo into the polaroid frame with logo and captions, and saves it as PNG
	private Bitmap openBitmap() {
		Bitmap fotoBitmap = BitmapFactory.decodeFile(filePath);
		
		// Makes a mutable copy of the decoded photo.
		fotoBitmap = fotoBitmap.copy(fotoBitmap.getConfig(), true);
		Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame);
		
		// Scales the photo to the frame width minus both margins, keeping its aspect ratio. For
		// example, a 600 px frame gives 520 px, and a 1040x780 photo gets k = 0.5 and becomes
		// 520x390.
		int newFotoWidth = frame.getWidth() - (FRAME_MARGIN * 2);
		float kWidth = ((float)newFotoWidth) / fotoBitmap.getWidth();
		int newFotoHeight = (int)(fotoBitmap.getHeight() * kWidth);
		fotoBitmap = Bitmap.createScaledBitmap(fotoBitmap, newFotoWidth, newFotoHeight, true);
		
		int fotoPositionWidth = FRAME_MARGIN;
		// Depends on screen density. At density 2 this is floor(40 - 70) = -30, so the photo
		// starts 30 px above the bitmap's top edge.
		int fotoPositionHeight = (int) Math.floor(FRAME_MARGIN - 35 * getResources().getDisplayMetrics().density);
		
		Bitmap completeBitmap = Bitmap.createBitmap(frame.getWidth(),
				frame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(completeBitmap);
		
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		// Draws in this order: white background, then the photo, then the frame over it, then the
		// logo centred horizontally at the top.
		canvas.drawRect(0, 0, frame.getWidth(), frame.getHeight(), backgroundPaint);
		
		canvas.drawBitmap(fotoBitmap, fotoPositionWidth, fotoPositionHeight, null);
		canvas.drawBitmap(frame, 0, 0, null);
		canvas.drawBitmap(polaroidLogo, completeBitmap.getWidth()/2 - polaroidLogo.getWidth()/2, 0, null);

		Paint textPaint = new Paint(); 
		textPaint.setColor(Color.BLACK); 
		textPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.font_size));  
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(FontUtil.get(this, FontUtil.DANIEL_BK));
		
		String text = getResources().getString(R.string.share_my_new_color);
		Rect sizerText = getSizeText(textPaint, text);
		Rect sizerColorName = getSizeText(textPaint, colorName);
		
		textPaint.setColor(Color.BLACK);
		
		// Centres the caption using its measured bounds. For a 600 px bitmap and a 200 px text
		// with left 2, x = 2 - 100 + 300 = 202. At density 2 and height 700, the first baseline is
		// at 580 and the color name's at 650.
		int x = sizerText.left - (sizerText.width() / 2) + completeBitmap.getWidth() / 2;
		int y = (int)(completeBitmap.getHeight() - 60f * getResources().getDisplayMetrics().density); 

		canvas.drawText(text, x, y, textPaint);
		
		x = sizerColorName.left - (sizerColorName.width() / 2) + completeBitmap.getWidth() / 2;
		y = (int)(completeBitmap.getHeight() - 25f * getResources().getDisplayMetrics().density);
		
		canvas.drawText(colorName, x, y, textPaint);

		// Builds the path as the external storage root plus "brand color.png", so the same brand
		// and color always map to the same file name.
		filePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append('/')
			.append(brandName).append(' ').append(colorName).append(".png")
			.toString();

		FileOutputStream out;
		try {

			// An IOException is only logged; the composed bitmap is still returned and displayed.
			out = new FileOutputStream(filePath);

			completeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return completeBitmap;
	}

	private Rect getSizeText(Paint p , String text) {
		Rect bounds = new Rect();
		// Bounds are relative to the text origin at the baseline, so left can be non-zero, which
		// the centring math adds back.
		p.getTextBounds(text, 0, text.length(), bounds);
		return bounds;
	}
}
