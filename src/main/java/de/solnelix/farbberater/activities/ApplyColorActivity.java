/*
 * Shows the user's photo recoloured with hair colour shades and lets the user switch brand and
 * shade through two chained dialogs, a barcode scanner or a brand assistant. onCreate reads the
 * photo path, mask path, picked colour and luminosity flag from the intent, binds views and
 * listeners, then StartActivityAsyncTask loads the serialized brand and barcode tables from assets
 * and prepares the list views off the UI thread. Its onPostExecute builds the dialogs, pager and
 * indicator. currentBrand indexes brandsList and currentId indexes colorAdapterList; pager,
 * indicator, label and logos are kept in step with those two indices. Action bar items are
 * disabled while loading or while another screen is opened, and re-enabled in onResume once the
 * progress frame is gone.
 */
package de.solnelix.farbberater.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.adapters.ApplyColorImagesPagerAdapter;
import de.solnelix.farbberater.adapters.BrandsAdapter;
import de.solnelix.farbberater.adapters.ColorAdapter;
import de.solnelix.farbberater.data.BrandData;
import de.solnelix.farbberater.data.ColorData;
import de.solnelix.farbberater.fragment.ChooseColorFragment;
import de.solnelix.farbberater.utils.BrandRes;
import de.solnelix.farbberater.utils.DialogUtil;
import de.solnelix.farbberater.utils.FontUtil;
import de.solnelix.widget.CustomShadesIndicator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.sourceforge.zbar.android.ZbarActivity;

/**
 * Activity for apply color to user photo
 * @purpose 	Activity for apply color to user photo
 */
public class ApplyColorActivity extends SherlockActivity {

	private static final String TAG = ApplyColorActivity.class.getSimpleName();

	/**
	 * Asset name of the serialized barcode table read into barcodesHashMap by the background task.
	 */
	private static final String BARCODE_FILE_NAME = "barcodes";
	/**
	 * Keys of each inner barcode map: the brand title and the shade code looked up in
	 * onActivityResult.
	 */
	public static final String BARCODE_BRAND_KEY = "Brand";
	public static final String BARCODE_SHADE_KEY = "Shade";

	/**
	 * Maps a scanned barcode to a map holding BARCODE_BRAND_KEY and BARCODE_SHADE_KEY; stays null
	 * until doInBackground has run or if the asset cannot be read.
	 */
	private HashMap<String, HashMap<String, String>> barcodesHashMap;

	public static final String EXTRA_BRANDS_LIST = "EXTRA_BRANDS_LIST";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int RESULT_CODE_ZBAR_ACTIVITY = 1;
	public static final int RESULT_CODE_ASSISTANT_ACTIVITY = 2;
	public static final int RESULT_CODE_RECOMMENDATION_ACTIVITY = 3;

	/**
	 * The brand asset is chosen by the picked colour, e.g. pickedColor 3 reads "brands_list_3".
	 */
	private static final String BRANDS_FILE_PREFIX = "brands_list_";

	/**
	 * Working brand list: reordered, stripped of brands without usable shades and ended by a
	 * synthetic "all_brands" entry; its indices are the positions in the brands dialog.
	 */
	private ArrayList<BrandData> brandsList;
	/**
	 * Copy in serialized order taken before reordering and filtering, so a barcode can tell an
	 * unknown brand from a known one with no usable shade.
	 */
	private ArrayList<BrandData> baseBrandsList;

	/**
	 * Index of the shown shade in colorAdapterList, equal to the pager position.
	 */
	private int currentId = 0;

	public static final String EXTRA_BRAND_NAME = "extra_brand_name";
	public static final String EXTRA_BRAND = "extra_brand";
	public static final String EXTRA_COLOR_NAME = "extra_color_name";
	public static final String EXTRA_LUMINOSITY = "extra_luminosity";

	private BrandsAdapter brandsAdapter;
	private ApplyColorImagesPagerAdapter imagesAdapter;
	private ColorAdapter colorAdapter;

	private ListView shadesListView;
	private View shadesLayout;

	private ListView brandsListView;
	private View brandsLayout;

	private AlertDialog shadesAlertDialog;
	private AlertDialog brandsAlertDialog;

	private ViewPager imagesPager;

	private View frame;
	private FrameLayout frameProgress;

	private Button barcodeButton;
	private Button shadesButton;
	private Button advisorButton;

	private ImageView logoImageView;
	private ImageView topLogoImageView;

	private CustomShadesIndicator indicator;
	private FrameLayout root;
	private TextView label;

	/**
	 * Shades of the current brand whose code colour is non-zero; passed to both ColorAdapter and
	 * the pager adapter.
	 */
	private ArrayList<ColorData> colorAdapterList;
	/**
	 * Index into brandsList; 0 at start, which after the reordering is the second serialized brand
	 * unless filtering removed it.
	 */
	private int currentBrand = 0;
	/**
	 * Selects the brand asset and the entry of ChooseColorFragment.RES_ID; stays 0 without extras,
	 * but defaults to 1 when extras exist without this key.
	 */
	private int pickedColor = 0;
	private String filePath;
	private String maskPath;
	private String selectedBrand;
	private boolean useLuminosity = true;

	/**
	 * Gate for the home button and all three menu items, applied in onPrepareOptionsMenu.
	 */
	private boolean enableABS = true;
	private String filePathComplete;
	private StringBuilder labelTextBuilder = new StringBuilder();
	/**
	 * True from onCreate until the first onResume, so the onStart of the same launch skips
	 * setStartSettings while colorAdapter and the pager are not yet built.
	 */
	private boolean createFlag = false;
	/**
	 * Created in doInBackground before prepareShadesListView, which hands it to ColorAdapter.
	 */
	private ColorAdapter.ThumbsFabric thumbsFabric;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setIcon(R.drawable.ab_logo);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ac_bg));
		getSherlock().getActionBar().setHomeButtonEnabled(true);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_color_activity_layout);

		Bundle extra = getIntent().getExtras();

		// Without extras both paths stay null, pickedColor stays 0 and luminosity stays true.
		if (extra != null) {
			filePath = extra.getString(MainActivity.EXTRA_FILE_PATH);
			maskPath = extra.getString(MainActivity.EXTRA_MASK_PATH);
			pickedColor = extra
					.getInt(MainActivity.EXTRA_PICKED_COLOR, 1);
			useLuminosity = extra.getBoolean(EXTRA_LUMINOSITY, true);
		}

		initViews();
		initListeners();
		// Set before the task starts so the following onStart does not touch views that
		// onPostExecute fills.
		createFlag = true;
		new StartActivityAsyncTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MainActivity.AB_SHARE, Menu.NONE, getResources().getString(R.string.sherlock_options_item_share)).setIcon(R.drawable.ic_ab_done_selector).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, MainActivity.AB_HELP, Menu.NONE, getResources().getString(R.string.sherlock_options_item_help)).setIcon(R.drawable.ic_ab_help_selector).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(Menu.NONE, MainActivity.AB_CONDITION, Menu.NONE, getResources().getString(R.string.sherlock_options_item_condition)).setIcon(R.drawable.ic_ab_conditions_selector).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // enableABS(boolean) invalidates the menu so this runs again and applies the new flag to
        // the home button and every item.
        getSherlock().getActionBar().setHomeButtonEnabled(enableABS);

        MenuItem itemHelp = menu.findItem(MainActivity.AB_HELP);
        itemHelp.setEnabled(enableABS);

        MenuItem itemShare = menu.findItem(MainActivity.AB_SHARE);
        itemShare.setEnabled(enableABS);

        MenuItem itemConditions = menu.findItem(MainActivity.AB_CONDITION);
        itemConditions.setEnabled(enableABS);
		return super.onPrepareOptionsMenu(menu);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MainActivity.AB_HELP:
			// Each item that opens another screen disables the action bar; onResume turns it back
			// on when the user returns.
			enableABS(false);
			Intent intent = new Intent(this, IntroActivity.class);
			intent.putExtra(IntroActivity.EXTRA_ID_ITEM, 4);
			startActivity(intent);
			break;
		case MainActivity.AB_SHARE:
			setVisibilityProgressBar(View.VISIBLE);
			enableABS(false);

			// Finds the current page by its tag, currentId, and saves its bitmap synchronously on
			// the UI thread before starting ShareActivity.
			ImageView image = (ImageView) imagesPager
					.findViewWithTag(currentId);
			filePathComplete = saveBitmap(((BitmapDrawable) image
					.getDrawable()).getBitmap());

			// The colour name sent on is "code title", the same text as the label.
			ColorData colorItem = colorAdapterList.get(currentId);

			Intent in = new Intent(this, ShareActivity.class);
			in.putExtra(ShareActivity.EXTRA_COLORIZED_PHOTO, filePathComplete);
			in.putExtra(EXTRA_COLOR_NAME, new StringBuilder()
					.append(colorItem.getCode()).append(" ")
					.append(colorItem.getTitle()).toString());
			in.putExtra(EXTRA_BRAND_NAME,
					brandsAdapter.getBrandsFullTitle(colorItem.getBrand()));
			in.putExtra(EXTRA_BRAND, colorItem.getBrand());
			startActivity(in);
			setVisibilityProgressBar(View.GONE);
			break;
		case MainActivity.AB_CONDITION:
			enableABS(false);
			ConditionsActivity.startActivity(this, ConditionsActivity.FRAGMENT_INFORMATION);
			break;
		// Home just finishes, returning to the previous screen.
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * Reads one Java-serialized object from an asset; on any exception prints the stack trace and
	 * returns null, leaving the cast and use to the caller.
	 */
	public Object deserialize(String fileName) {
		Object deserializedObject = null;
		try {
			ObjectInputStream objReader = new ObjectInputStream(getResources()
					.getAssets().open(fileName));

			deserializedObject = objReader.readObject();
			objReader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deserializedObject;
	}

	/**
	 * Worked example: serialized [A, B, C, D] becomes [B, C, D] after the removal and [B, C, A, D]
	 * after the insert at index 2, which needs at least two brands left after the removal.
	 */
	private void prepareBrandsList() {
		brandsList = (ArrayList<BrandData>) deserialize(BRANDS_FILE_PREFIX
				+ Integer.toString(pickedColor));

		// Snapshot taken before the reorder, so baseBrandsList keeps the serialized order.
		baseBrandsList = new ArrayList<BrandData>();
		baseBrandsList.addAll(brandsList);

		ArrayList<ColorData> allBrands = new ArrayList<ColorData>();

		// move the first brand to the third position
		BrandData blondeBrand = brandsList.remove(0);
		
        brandsList.add(2, blondeBrand);
        
        // Filtering runs after the reorder, so a moved brand with no usable shade is dropped too.
        removeNotRecommendedBrands(brandsList);

		// "all_brands" gathers every shade of the remaining brands, including shades with code
		// colour 0, and is always last.
		for (int i = 0; i < brandsList.size(); i++) {
			allBrands.addAll(brandsList.get(i).getList());
		}
		brandsList.add(new BrandData("all_brands", allBrands));
	}

	/**
	 * Drops null entries and brands where no shade has a non-zero code colour, which includes
	 * brands with an empty list.
	 */
	private void removeNotRecommendedBrands(ArrayList<BrandData> brandsList) {
		Iterator<BrandData> iterator = brandsList.iterator();
		BrandData item;
		
		while (iterator.hasNext()) {
			 item = iterator.next();
			 
			 boolean flagRemove = true;
			 
			 if (item != null) {
				 for (ColorData itemsColor : item.getList()) {
					 if (itemsColor.getCodeColor() != 0) {
						 flagRemove = false;
					 }
				 }
			 }
			 
			 if (flagRemove) {
				 iterator.remove();
			 }
		}
	}

	/**
	 * Stores the flag and triggers onPrepareOptionsMenu to apply it.
	 */
	private void enableABS(boolean flag) {
		enableABS = flag;
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onStart() {
		// Later starts, such as returning from another activity, resync label, pager and indicator
		// with currentId.
		if (!createFlag) {
			setStartSettings();
		}

		super.onStart();
	}

	@Override
	protected void onResume() {
		// While the progress frame is visible, loading or saving is still running and the action
		// bar stays disabled.
		if (frameProgress.getVisibility() == View.GONE) {
			enableABS(true);
		}
		createFlag = false;
		super.onResume();
	}

	/**
	 * The builder is cleared and reused; colorAdapterList must hold an entry at currentId.
	 */
	private void setTextLabel() {
		labelTextBuilder.delete(0, labelTextBuilder.length());
		labelTextBuilder.append(colorAdapterList.get(currentId).getCode())
				.append(" ").append(colorAdapterList.get(currentId).getTitle());
		label.setText(labelTextBuilder.toString());
	}

	private void initListeners() {
		// Swipes and setCurrentItem calls that change the page both pass through here, keeping
		// currentId, logo, indicator and label together.
		imagesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				currentId = index;
				setLogoByBrand();
				indicator.setSelectedItem(currentId);
				setTextLabel();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		shadesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shades button opens the brand dialog first; picking a brand then opens the
				// shade dialog.
				brandsAlertDialog.show();
			}
		});

		advisorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApplyColorActivity.this,
						BrandAssistantActivity.class);
				
				// Titles follow brandsList order, including the "all_brands" entry.
				ArrayList<String> brands = new ArrayList<String>();
				
				for (BrandData brandData : brandsList) {
					brands.add(brandData.getTitle());
				}
				
				intent.putStringArrayListExtra(EXTRA_BRANDS_LIST,
						brands);
				startActivityForResult(intent, RESULT_CODE_ASSISTANT_ACTIVITY);				
			}
		});

		barcodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The scanner's result arrives in onActivityResult under RESULT_CODE_ZBAR_ACTIVITY
				// with the code in "extra_barcode".
				Intent intent = new Intent(ApplyColorActivity.this,
						ZbarActivity.class);
				startActivityForResult(intent, RESULT_CODE_ZBAR_ACTIVITY);
			}
		});
	}

	/**
	 * Runs only in onPostExecute, after colorAdapterList has been filled in the background.
	 */
	private void initPager() {
		imagesAdapter = new ApplyColorImagesPagerAdapter(this, colorAdapterList,
				filePath, maskPath, pickedColor, useLuminosity);
		imagesPager.setAdapter(imagesAdapter);
		imagesPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.view_pager_photo_margin));
		imagesPager.setPageMarginDrawable(R.drawable.ab_logo);
	}

	private void initViews() {
		root = (FrameLayout) findViewById(R.id.apply_color_activity_root);
		frame = findViewById(R.id.working_frame);

		logoImageView = (ImageView) findViewById(R.id.apply_color_activity_logo);
		topLogoImageView = (ImageView) findViewById(R.id.apply_color_activity_top_logo);
		barcodeButton = (Button) findViewById(R.id.apply_color_activity_barcode_button);
		barcodeButton.setTypeface(FontUtil.get(this, FontUtil.ROBOTO));
		shadesButton = (Button) findViewById(R.id.apply_color_activity_shades_button);
		shadesButton.setTypeface(FontUtil.get(this, FontUtil.ROBOTO));
		advisorButton = (Button) findViewById(R.id.apply_color_activity_advisor_button);
		advisorButton.setTypeface(FontUtil.get(this, FontUtil.ROBOTO));
		label = (TextView) findViewById(R.id.apply_color_activity_label);
		label.setTypeface(FontUtil.get(this, FontUtil.DANIEL_BK));
		indicator = (CustomShadesIndicator) findViewById(R.id.apply_color_activity_indicator);
		frameProgress = (FrameLayout) findViewById(R.id.apply_color_activity_progress_frame);
		imagesPager = (ViewPager) findViewById(R.id.apply_color_activity_pager);

	}

	private void setVisibilityProgressBar(int visibleCode) {
		frameProgress.setVisibility(visibleCode);
	}

	/**
	 * Uses the layouts inflated by prepareShadesListView and prepareBrandsListView, so it must run
	 * after them.
	 */
	private void prepareAlertDialogs(Activity activity) {
		AlertDialog.Builder shadesBuilder = new AlertDialog.Builder(activity);
		AlertDialog.Builder brandsBuilder = new AlertDialog.Builder(activity);

		shadesBuilder.setView(shadesLayout);
		brandsBuilder.setView(brandsLayout);
		shadesAlertDialog = shadesBuilder.create();
		brandsAlertDialog = brandsBuilder.create();
	}

	/**
	 * Inflates the shade dialog and fills colorAdapterList from the current brand, skipping shades
	 * with code colour 0.
	 */
	private void prepareShadesListView() {
		shadesLayout = getLayoutInflater().inflate(
				R.layout.color_choose_listview_layout, null);
		shadesListView = (ListView) shadesLayout
				.findViewById(R.id.color_choose_listview);

		colorAdapterList = new ArrayList<ColorData>();

		for (ColorData item : brandsList.get(currentBrand).getList()) {
			 if (item.getCodeColor() != 0) {
				 colorAdapterList.add(item);
			 }
		}

		colorAdapter = new ColorAdapter(this,
				R.layout.choose_color_listview_item, colorAdapterList,
				pickedColor, shadesListView, thumbsFabric);
		shadesListView.setAdapter(colorAdapter);

		shadesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Choosing a shade moves the pager, which then updates label, indicator and logo.
				changeShade(position);
				shadesAlertDialog.dismiss();
			}
		});
	}

	private void prepareBrandsListView() {
		brandsLayout = getLayoutInflater().inflate(
				R.layout.brands_listview_layout, null);
		brandsAdapter = new BrandsAdapter(this,
				R.layout.brands_listview_item, brandsList);
		brandsListView = (ListView) brandsLayout
				.findViewById(R.id.brands_listview);
		brandsListView.setAdapter(brandsAdapter);

		brandsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The shade dialog opens even when changeBrand made no change, listing the
				// previous brand's shades.
				changeBrand(position);
				brandsAlertDialog.dismiss();
				shadesAlertDialog.show();
			}
		});
	}

	/**
	 * Moves with animation; when the position changes, the page listener updates the dependent
	 * views.
	 */
	private void changeShade(int id) {
		currentId = id;
		imagesPager.setCurrentItem(currentId, true);
	}

	/**
	 * Does nothing when the brand is already shown or has no shade with a non-zero code colour;
	 * otherwise swaps backgrounds and logos, refills both adapters and resets to the first shade.
	 */
	private void changeBrand(int id) {
		
		boolean flagEmpty = true;
		
		BrandData selectedBrand = brandsList.get(id);
		
		for (ColorData itemsColor : selectedBrand.getList()) {
			if (itemsColor.getCodeColor() != 0) {
				flagEmpty = false;
			}
		}
		
		if (currentBrand != id && !flagEmpty) {
			currentBrand = id;
			// Background, frame and logo resources are looked up by the brand title.
			BrandRes brandRes = BrandRes.get(brandsList.get(currentBrand)
					.getTitle());

			root.setBackgroundResource(brandRes.bg);

			frame.setBackgroundResource(brandRes.frame);
			// The combined entry shows no big top logo because its shades mix brands.
			if (brandsList.get(currentBrand).getTitle().equals("all_brands")) {
				topLogoImageView.setImageDrawable(null);
			} else {
				topLogoImageView.setImageResource(brandRes.logoBig);
			}

			// Gives the new brand's shades the sample bitmap before the adapter is refilled.
			hardPopulateList();
			colorAdapter.clear();

			for (ColorData item : brandsList.get(currentBrand).getList()) {
				 if (item.getCodeColor() != 0) {
					 colorAdapter.add(item);
				 }
			}

			colorAdapter.notifyDataSetChanged();
			imagesAdapter.setColorList(colorAdapterList);
			imagesAdapter.notifyDataSetChanged();
			// Reset before setStartSettings so the pager, indicator and label start at the first
			// shade of the new list.
			currentId = 0;
			setVisibleLogo();
			setStartSettings();
		}
	}

	/**
	 * The small per-shade logo is shown only for "all_brands", where it tells which brand the
	 * current shade belongs to.
	 */
	private void setVisibleLogo() {
		if (!brandsList.get(currentBrand).getTitle().equals("all_brands")) {
			logoImageView.setVisibility(View.GONE);
			findViewById(R.id.apply_color_activity_logo_plate).setVisibility(
					View.GONE);
		} else {
			setLogoByBrand();
			logoImageView.setVisibility(View.VISIBLE);
			findViewById(R.id.apply_color_activity_logo_plate).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * Uses the brand of the current shade, not currentBrand.
	 */
	private void setLogoByBrand() {
		logoImageView.setImageResource(BrandRes.get(
				colorAdapterList.get(currentId).getBrand()).logo);
	}

	/**
	 * Decodes the sample for pickedColor once and assigns that same bitmap object to every shade
	 * of the current brand.
	 */
	private void hardPopulateList() {
		Bitmap hairSample = BitmapFactory.decodeResource(getResources(),
				ChooseColorFragment.RES_ID[pickedColor]);

		for (ColorData item : brandsList.get(currentBrand).getList()) {
			item.setBitmap(hairSample);
		}
	}

	/**
	 * The output path is the photo path plus ".complete", "null.complete" when filePath is null;
	 * the quality value has no effect for lossless PNG. On IOException the trace is printed and
	 * the path is still returned.
	 */
	private String saveBitmap(final Bitmap bmp) {
		filePathComplete = new StringBuilder(String.valueOf(filePath)).append(".complete")
				.toString();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePathComplete);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filePathComplete;
	}

	/**
	 * Resyncs label, pager position, indicator count and selection with currentId and the
	 * adapter's current size.
	 */
	private void setStartSettings() {
		setTextLabel();
		imagesPager.setCurrentItem(currentId, true);
		indicator.setItemsCount(colorAdapter.getCount());
		indicator.setSelectedItem(currentId);
	}

	/**
	 * Returns the first index whose title matches exactly, or -1.
	 */
	private int getBrandIdByName(String title, ArrayList<BrandData> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTitle().equals(title)) {
				return i;
			}
		}
		return -1;
	}

	// index of the shade among the brand's shades that have a color code
	private int getShadeIdByCode(int idBrand, String code,
			ArrayList<BrandData> list) {
		// Filtering mirrors prepareShadesListView, so the returned index is a pager position: with
		// codes [x(colour 0), y, z], code "z" gives 1.
		ArrayList<ColorData> colorDataList = list.get(idBrand).getList();
		ArrayList<ColorData> filterColor = new ArrayList<ColorData>();
		
		for (ColorData item : colorDataList) {
			 if (item.getCodeColor() != 0) {
				 filterColor.add(item);
			 }
		}
		
		for (int i = 0; i < filterColor.size(); i++) {
			if (filterColor.get(i).getCode().equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * First checks baseBrandsList to choose the message: one dialog for an unknown brand, another
	 * for a shade the brand does not have. If the match then fails in brandsList, nothing changes
	 * and no dialog appears.
	 */
	private void setNewBrandAndShade(String titleBrand, String colorKey, String barcode) {
		int idBrand = getBrandIdByName(titleBrand, baseBrandsList);
		if (idBrand != -1) {
			int idShade = getShadeIdByCode(idBrand, colorKey, baseBrandsList);
			if (idShade != -1) {
				tryChangeColor(titleBrand, colorKey);
			} else {
				DialogUtil.showOneButtonsDialog(this, "", getString(
						R.string.apply_color_activity_color_not_compatible_barcode, barcode), getString(android.R.string.ok), null);
			}
		} else {
			DialogUtil.showOneButtonsDialog(this, "", getString(
					R.string.apply_color_activity_not_found_brand_by_barcode, barcode), getString(android.R.string.ok), null);
		}
	}

	/**
	 * Looks the brand and shade up again in brandsList because its indices, not baseBrandsList's,
	 * drive the dialogs and pager.
	 */
	private void tryChangeColor(String titleBrand, String colorKey) {
		int idBrand = getBrandIdByName(titleBrand, brandsList);
		if (idBrand != -1) {
			int idShade = getShadeIdByCode(idBrand, colorKey, brandsList);
			if (idShade != -1) {
				// changeBrand resets currentId to 0, so changeShade must follow to reach the
				// scanned shade.
				changeBrand(idBrand);
				changeShade(idShade);
			}
		}
	}

	/**
	 * The shade index is fixed at 0, so only the brand lookup decides; a found brand opens at its
	 * first shade.
	 */
	private void setNewBrand(String newBrand) {
		if (newBrand != null) {
			int idBrand = getBrandIdByName(newBrand, brandsList);
			int idShade = 0;
			if (idBrand != -1 && idShade != -1) {
				changeBrand(idBrand);
				changeShade(idShade);
			} else {
				DialogUtil.showOneButtonsDialog(this, "", getString(
						R.string.apply_color_activity_color_not_compatible_advisor), getString(android.R.string.ok), null);
			}
		}
	}

	/**
	 * Shows the progress frame and locks the action bar, prepares the data in the background, then
	 * builds the dialogs and pager on the UI thread.
	 */
	private class StartActivityAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			setVisibilityProgressBar(View.VISIBLE);
			enableABS(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Hides the progress frame before enableABS, so a later onResume may also re-enable
			// the action bar.
			setVisibilityProgressBar(View.GONE);
			prepareAlertDialogs(ApplyColorActivity.this);
			initPager();
			setStartSettings();
			enableABS(true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Order matters: thumbsFabric and brandsList must exist before hardPopulateList and
			// the two list views use them.
			thumbsFabric = new ColorAdapter.ThumbsFabric(ApplyColorActivity.this, pickedColor);
			prepareBrandsList();
			hardPopulateList();
			prepareShadesListView();
			prepareBrandsListView();
			barcodesHashMap = (HashMap<String, HashMap<String, String>>) deserialize(BARCODE_FILE_NAME);
			return null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_CODE_ZBAR_ACTIVITY:
			if (resultCode == RESULT_OK) {

				// Looked up in barcodesHashMap; a barcode not in the map shows the not-found
				// dialog.
				String barcode = data.getStringExtra("extra_barcode");
				
				if (barcodesHashMap.containsKey(barcode)) {
					HashMap<String, String> newBrand = barcodesHashMap.get(barcode);
					// A present key with a null value is ignored without a dialog.
					if (newBrand != null) {
						setNewBrandAndShade(newBrand.get(BARCODE_BRAND_KEY),
								newBrand.get(BARCODE_SHADE_KEY), barcode);
					}
				} else {
					DialogUtil.showOneButtonsDialog(this, "", getString(
							R.string.apply_color_activity_not_found_brand_by_barcode, barcode), getString(android.R.string.ok), null);
				}
			}

			break;
		case RESULT_CODE_ASSISTANT_ACTIVITY:
			if (resultCode == RESULT_OK) {

				// An empty or missing brand from the assistant is ignored.
				selectedBrand = data.getStringExtra(EXTRA_BRAND);
				if (!TextUtils.isEmpty(selectedBrand)) {
					setNewBrand(selectedBrand);
				}
			}
			break;
		}
	}
}
