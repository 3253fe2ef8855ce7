/*
 * Runs a three-step wizard over one photo file: transforming the photo, choosing a color, then
 * highlighting a mask. The steps are numbered 0 to 2. Every move between them goes through
 * startFragment, which swaps the fragment, updates the wizard bar and sets currentFragment. The
 * transform values, picked color, bitmaps and file paths are kept as public fields on the
 * activity. The third step opens only once pickedColor is not negative. Pressing Done on that step
 * starts AsyncComplete, which writes the mask files and the photo preview and stores a settings
 * entry, then opens ApplyColorActivity and finishes this activity.
 */
package de.solnelix.farbberater.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.app.App;
import de.solnelix.farbberater.fragment.ChooseColorFragment;
import de.solnelix.farbberater.fragment.HighLightFragment;
import de.solnelix.farbberater.fragment.TouchFragment;
import de.solnelix.farbberater.utils.DialogUtil;
import de.solnelix.farbberater.utils.Settings;
import de.solnelix.widget.WizardBar;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Klasse für eine Wizard
 */
public class WizardActivity extends SherlockFragmentActivity {

	/**
	 * Wizard Activity, um in dem eigenen Gerät ein Bild auszuwählen
	 */
	public static final int GET_PHOTO_FLAG = 0;

	/**
	 * Sign um zu wissen, dass es sich um den Touch Fragment handelt
	 */
	private static final int TOUCH_FRAGMENT = 0;

	/**
	 * Sign um zu wissen, dass es sich um den ChooseColor Fragment handelt
	 */
	private static final int CHOOSE_COLOR_FRAGMENT = 1;

	/**
	 * Sign um zu wissen, dass es sich um den HighLight Fragment handelt
	 */
	private static final int HIGHLIGHT_FRAGMENT = 2;

	/**
	 * Für log
	 */
	private static final String TAG = WizardActivity.class.getSimpleName();

	/**
	 * Position X in der Originalgröße
	 */
	public float stateDx = 0;

	/**
	 * Position Y in der Originalgröße
	 */
	public float stateDy = 0;

	/**
	 * Drehwinkel
	 */
	public float stateAngle = 0;

	/**
	 * Bildvergrößerung
	 */
	public float stateZoom = 1;

	/**
	 * Welche Farbe wurde aus diese Color Palette ausgewählt
	 */
	public int pickedColor = -1;

	/**
	 * Welcher Fragment gerade gezeigt wird
	 */
	public int currentFragment = -1;

	/**
	 * Datum und Zeit wann das Foto gespeichert wurde
	 */
	public long photoTimestamp = -1;

	/**
	 * Originalbreite bezogen auf die aktuelle Bildvergrößerung
	 */
	public float widthToSurface;

	/**
	 * Originalhöhe bezogen auf die aktuelle Bildvergrößerung
	 */
	public float heightToSurface;

	/**
	 * Flag ob der Anfangstand der State gesetzt wurde
	 */
	public boolean startSettingsIsSet = false;

	/**
	 * Flag ob die Elemente der Action Bar aktiviert sind
	 */
	public boolean enableABS = true;

	/**
	 * Suffix für temporäre Dateinamen Maske
	 */
	private static final String MASK_POSTFIX = ".mask";
	
	/**
	 * Suffix für temporäre Dateinamen Maske
	 */
	private static final String MASK_ORIG_POSTFIX = ".origmask";
	
	/**
	 * Suffix für temporäre Dateinamen Photo
	 */
	private static final String ORIG_POSTFIX = ".orig";

	/**
	 * Der Pfad zu der Fotodatei
	 */
	public String filePath;


	/**
	 * Foto-Vorschau
	 */
	public Bitmap photoPreview;
	
	/**
	 * Original Photo
	 */
	public Bitmap photo = null;

	/**
	 * Maske-Vorschau
	 */
	public Bitmap maskPreview;

	/**
	 * Maske
	 */
	public Bitmap mask = null;	

	/**
	 * Pfad zu der Maske
	 */
	public String maskPath;
	
	/**
	 * Pfad zu der Kopie des Originalfotos
	 */
	public String origFilePath;

	/**
	 * Flag um zu zeigen, ob es sich um ein Foto oder um Maske handelt
	 */
	public boolean photoStatus;

	/**
	 * Fragment Objekt
	 */
	private Fragment objectFragment;

	/**
	 * Wizard Progress Bar Object
	 */
	private WizardBar wizardBar;

	/**
	 * Frame für Progress Bar
	 */
	private FrameLayout frameProgress;

	/**
	 * Label TextView
	 */
	private TextView labelTxt;

	/**
	 * AsyncTask für das endgültige Speichern der Daten
	 */
	private AsyncComplete asyncDone;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		// The title is hidden and the logo works as home/up; onOptionsItemSelected sends that home
		// click to the exit dialog.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ac_bg));
		getSupportActionBar().setIcon(R.drawable.ab_logo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlock().getActionBar().setHomeButtonEnabled(true);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_activity_layout);

		// A missing extra leaves pickedColor at -1, so startFragment keeps the third step locked
		// until a color is picked.
		pickedColor = getIntent().getExtras().getInt(MainActivity.EXTRA_PICKED_COLOR, -1);

		initView();
		initListener();

		final Bundle extra = getIntent().getExtras();
		if (extra != null) {
			photoTimestamp = extra.getLong(MainActivity.EXTRA_PHOTO_TIMESTAMP);
			photoStatus = extra.getBoolean(MainActivity.EXTRA_PHOTO_STATUS);
			filePath = extra.getString(MainActivity.EXTRA_FILE_PATH);
			// The transform arrives as doubles and is narrowed to the float state fields.
			stateDx = (float) extra.getDouble(MainActivity.EXTRA_DX);
			stateDy = (float) extra.getDouble(MainActivity.EXTRA_DY);
			stateZoom = (float) extra.getDouble(MainActivity.EXTRA_ZOOM);
			stateAngle = (float) extra.getDouble(MainActivity.EXTRA_ANGLE);
			// A saved entry brings its transform, so its first step starts where it was left.
			startSettingsIsSet = !photoStatus;
		}
		
		// The copy of the full photo lives next to the file, for example "a.png" becomes
		// "a.png.orig".
		origFilePath = filePath + ORIG_POSTFIX;
		
		//Datei bekommen
		if (photoStatus) {
			// For a new photo the file is re-encoded as PNG at quality 100 into origFilePath.
			// AsyncComplete later overwrites filePath with the preview, and the full photo is then
			// still available from this copy.
			try {				
				FileOutputStream output = new FileOutputStream(origFilePath);
				Bitmap img = BitmapFactory.decodeFile(filePath);
				img.compress(Bitmap.CompressFormat.PNG, 100, output);
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// For a saved entry, the full-size mask written by an earlier save, filePath +
			// ".origmask", is loaded as a mutable bitmap.
			maskPath = filePath + MASK_ORIG_POSTFIX;
			final BitmapFactory.Options opt = new BitmapFactory.Options();			
			
			try {
				// On platform versions without the inMutable field, this assignment throws
				// NoSuchFieldError at runtime, and the catch branch handles that case.
				opt.inMutable = true;
				mask = BitmapFactory.decodeFile(maskPath, opt);				
			} catch (NoSuchFieldError e) {
				// Ältere Geräte ohne inMutable: veränderbare Kopie erzeugen
				Bitmap img = BitmapFactory.decodeFile(maskPath, opt);
				// decodeFile returns null for a missing or unreadable file, and mask then stays
				// null.
				if (img != null) {
	                // copy(..., true) gives a mutable bitmap, and recycling the immutable one
	                // frees its pixel memory at once.
	                mask = img.copy(img.getConfig(), true);
	                img.recycle();
				}
			}
		}
		
		// These options turn off density scaling and dithering and ask for 32-bit ARGB, so photo
		// keeps the stored pixel size and colors.
		final BitmapFactory.Options opts = new BitmapFactory.Options();		
		opts.inScaled = false;
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		photo = BitmapFactory.decodeFile(origFilePath, opts);		

		// The wizard always opens at the first step, whichever path led here.
		startFragment(TOUCH_FRAGMENT);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// The Conditions item stays enabled.
		getSherlock().getActionBar().setHomeButtonEnabled(enableABS);

        // These lookups depend on the items added in onCreateOptionsMenu with the same ids.
        MenuItem itemDone = menu.findItem(MainActivity.AB_DONE);
        itemDone.setEnabled(enableABS);
        
        MenuItem itemHelp = menu.findItem(MainActivity.AB_HELP);
        itemHelp.setEnabled(enableABS);
        
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Invalidating the menu makes the framework call onPrepareOptionsMenu again, which applies the
	 * new flag to home, Done and Help.
	 */
	private void enableABS(final boolean flag) {
		enableABS = flag;		
		supportInvalidateOptionsMenu();
	}

	/**
	 * The Help and Conditions actions turn the action bar off before they open another activity.
	 * Returning here turns it back on and hides the progress frame.
	 */
	@Override
	protected void onResume() {
		setVisibilityProgressBar(View.GONE);
		enableABS(true);	
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		menu.add(Menu.NONE, MainActivity.AB_DONE, Menu.NONE, getResources().getString(
				R.string.sherlock_options_item_done)).setIcon(R.drawable.ic_ab_done_selector)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, MainActivity.AB_HELP, Menu.NONE, getResources().getString(
				R.string.sherlock_options_item_help)).setIcon(R.drawable.ic_ab_help_selector).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(Menu.NONE, MainActivity.AB_CONDITION, Menu.NONE, getResources().getString(
				R.string.sherlock_options_item_condition)).setIcon(R.drawable.ic_ab_conditions_selector).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	/**
	 * Confirming dismisses the dialog and finishes the activity without saving anything;
	 * cancelling only dismisses it.
	 */
	private void showExitDialog() {
		DialogUtil.showTwoButtonsDialog(this, "", getString(R.string.dialog_exit_and_back_message), getString(R.string.dialog_exit_and_back_ok_btn),
				getString(R.string.dialog_exit_and_back_cansel_btn), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						finish();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();

					}
				});
	}

	@Override
	public void onBackPressed() {
		// On the first step Back asks whether to leave; on any later step it goes back one step.
		if (currentFragment == TOUCH_FRAGMENT) {
			showExitDialog();
		} else {
			getPreviousFragment();

		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		case MainActivity.AB_DONE:

			// Done moves forward one step.
			switch (currentFragment) {

			case TOUCH_FRAGMENT:
				// The texture preview must be read before startFragment replaces objectFragment
				// with a fragment of another type.
				photoPreview = ((TouchFragment) objectFragment).getTexturePreview();
				startFragment(CHOOSE_COLOR_FRAGMENT);
				break;

			case CHOOSE_COLOR_FRAGMENT:
				startFragment(HIGHLIGHT_FRAGMENT);
				break;

			case HIGHLIGHT_FRAGMENT:
				// Only a mask that is not empty continues. The disabled action bar and the visible
				// progress frame block a second Done while the save task runs.
				final boolean maskIsNotEmpty = !((HighLightFragment) objectFragment).checkIsEmpty();
				if (maskIsNotEmpty) {
					enableABS(false);
					setVisibilityProgressBar(View.VISIBLE);				
					asyncDone = new AsyncComplete();
					asyncDone.execute();
				} else {
					DialogUtil.showOneButtonsDialog(this, "", getString(R.string.wizard_empty_mask_dialog_text), getString(android.R.string.ok), null);
				}
				break;				
			default:
				break;
			}
			break;

		case MainActivity.AB_HELP:

		{
			// The help page is the step index plus one, for example step 1 gives 2. It stays 0 if
			// no step has been set yet.
			int helpId = 0;
			enableABS(false);
			switch (currentFragment) {

			case TOUCH_FRAGMENT:
				helpId = 1;
				break;

			case CHOOSE_COLOR_FRAGMENT:
				helpId = 2;
				break;

			case HIGHLIGHT_FRAGMENT:
				helpId = 3;
				break;
			default:
				break;
			}

			final Intent intent = new Intent(this, IntroActivity.class);
			intent.putExtra(IntroActivity.EXTRA_ID_ITEM, helpId);
			startActivity(intent);
			break;
		}

		case MainActivity.AB_CONDITION:
			enableABS(false);
			ConditionsActivity.startActivity(this, ConditionsActivity.FRAGMENT_INFORMATION);
			break;

		// The logo leads to the same exit dialog as Back on the first step.
		case android.R.id.home: // Logo
			showExitDialog();
			break;

		default:
			break;
		}
		// Every item, including unknown ones, is reported as handled.
		return true;
	}

	/**
	 * replace removes the current step's fragment from the container; commit schedules the change
	 * instead of running it at once.
	 */
	private void startFragmentTransaction(final Fragment fragment) {
		final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.wizard_activity_fragment_conteiner, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * The index is decreased with a floor at 0, so 2 goes to 1 and rebuilds the color step.
	 * startFragment then sets currentFragment again.
	 */
	private void getPreviousFragment() {

		if (currentFragment > 0) {
			currentFragment--;
		} else {
			currentFragment = 0;
		}
		startFragment(currentFragment);
	}

	/**
	 * To Initialize all Variables
	 */
	private void initView() {
		wizardBar = (WizardBar) findViewById(R.id.wizard_activity_wizardbar);
		frameProgress = (FrameLayout) findViewById(R.id.wizard_activity_progress_frame);
		labelTxt = (TextView) findViewById(R.id.wizard_activity_help_string);
	}

	private void setVisibilityProgressBar(final int visibleCode) {
		frameProgress.setVisibility(visibleCode);
	}

	/**
	 * To Initialize all Listener
	 */
	private void initListener() {

		// The first step can be reached from either later step; a click while already on it does
		// nothing.
		wizardBar.setOnFirstStepClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (currentFragment != TOUCH_FRAGMENT) {
					startFragment(TOUCH_FRAGMENT);
				}
			}
		});

		// From the touch step the preview is taken first, for the same reason as with Done. A
		// click while on the color step does nothing.
		wizardBar.setOnSecondStepClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				switch (currentFragment) {
				case TOUCH_FRAGMENT:
					photoPreview = ((TouchFragment) objectFragment).getTexturePreview();
					startFragment(CHOOSE_COLOR_FRAGMENT);
					break;

				case HIGHLIGHT_FRAGMENT:
					startFragment(CHOOSE_COLOR_FRAGMENT);
					break;

				default:
					break;
				}

			}
		});

		// From the touch step the preview is taken before startFragment checks pickedColor. If no
		// color is picked, the toast appears and the touch step stays open.
		wizardBar.setOnThirdStepClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				switch (currentFragment) {
				case TOUCH_FRAGMENT:
					photoPreview = ((TouchFragment) objectFragment).getTexturePreview();
					startFragment(HIGHLIGHT_FRAGMENT);
					break;

				case CHOOSE_COLOR_FRAGMENT:
					startFragment(HIGHLIGHT_FRAGMENT);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * @param idFragment
	 *            ID of Fragmente, which openning
	 */
	private void startFragment(final int idFragment) {
		// Each case builds a new fragment instance, so nothing from an earlier instance of that
		// step is reused.
		switch (idFragment) {
		case TOUCH_FRAGMENT:
			objectFragment = new TouchFragment();
			startFragmentTransaction(objectFragment);
			// The three flags mark which step the wizard bar shows as active.
			wizardBar.setStatus(true, false, false);
			labelTxt.setVisibility(View.GONE);
			currentFragment = TOUCH_FRAGMENT;
			break;

		case CHOOSE_COLOR_FRAGMENT:
			objectFragment = new ChooseColorFragment();
			startFragmentTransaction(objectFragment);
			wizardBar.setStatus(false, true, false);
			// The help label is visible only on the color step.
			labelTxt.setVisibility(View.VISIBLE);
			currentFragment = CHOOSE_COLOR_FRAGMENT;
			break;

		case HIGHLIGHT_FRAGMENT:
			// Without a picked color only a toast is shown, and currentFragment and the bar are
			// left unchanged.
			if (pickedColor >= 0) {
				objectFragment = new HighLightFragment();
				startFragmentTransaction(objectFragment);
				wizardBar.setStatus(false, false, true);
				labelTxt.setVisibility(View.GONE);
				currentFragment = HIGHLIGHT_FRAGMENT;
			} else {
				DialogUtil.showToast(this, getString(R.string.popup_choose_color));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The mask is copied from the highlight fragment's surface view only while that step is
	 * current; on any other step the call does nothing.
	 */
	public void updateGlobalMask() {
		if (currentFragment == HIGHLIGHT_FRAGMENT) {
			mask = ((HighLightFragment) objectFragment).drawSurfaceView.getMask();
		}
	}

	/**
	 * AsyncTask, der Maske, Maske-Vorschau und Foto speichert und den
	 * Eintrag in den Einstellungen ablegt
	 */
	private class AsyncComplete extends AsyncTask<Void, Void, Void> {

		/**
		 * pathToSave is set in doInBackground and read in onPostExecute; AsyncTask makes the value
		 * written in the background visible on the UI thread.
		 */
		private String pathToSave;
		// Taken on the UI thread when the task is made, so a step changed meanwhile is not cast.
		private final HighLightFragment highLightFragment = (HighLightFragment) objectFragment;

		/**
		 * This runs on the UI thread after the save and hands the saved path to the next activity.
		 */
		@Override
		protected void onPostExecute(final Void result) {
			startApplyColorActivity(pathToSave);
			setVisibilityProgressBar(View.GONE);
		}

		@Override
		protected Void doInBackground(final Void... params) {
			// The mask preview is built from the current zoom and offsets; the angle is not
			// passed.
			maskPreview = highLightFragment.getMaskPreview(stateZoom, stateDx, stateDy);
			pathToSave = filePath;

			try {
				// Three files are written, for example for "a.png": the full mask to
				// "a.png.origmask", the preview mask to "a.png.mask", and the photo preview over
				// "a.png" itself. An exception stops the remaining writes and is only logged; the
				// settings entry below is still saved.
				maskPath = pathToSave + MASK_POSTFIX;
				FileOutputStream output = new FileOutputStream(pathToSave + MASK_ORIG_POSTFIX);
				mask.compress(Bitmap.CompressFormat.PNG, 100, output);
				output.close();
				output = new FileOutputStream(maskPath);
				maskPreview.compress(Bitmap.CompressFormat.PNG, 100, output);
				output.close();
				output = new FileOutputStream(pathToSave);
				photoPreview.compress(Bitmap.CompressFormat.PNG, 100, output);
				output.close();
			} catch (final Exception e) {
				Log.e(TAG, "error while saving file", e);
			}

			Settings sett = ((App) getApplication()).getSettings();

			// When a saved entry is being edited, its old record is removed by its timestamp
			// before the new record is stored.
			if (!photoStatus) {
				sett.deleteFromPrefById(photoTimestamp);
			}

			// saveToPref returns a timestamp, which is stored in photoTimestamp.
			photoTimestamp = sett.saveToPref(pathToSave, pathToSave + MASK_POSTFIX, pathToSave + MASK_ORIG_POSTFIX, pickedColor, stateDx, stateDy, stateAngle,
					stateZoom);
			return null;
		}
	}

	/**
	 * Startet die ApplyColorActivity mit Foto, Maske und gewählter Farbe
	 * und beendet diese Activity
	 * 
	 * @param pathToSave
	 *            Ort, wo das fertige Bild abgespeichert wurde
	 */
	public void startApplyColorActivity(final String pathToSave) {

		// The mask extra points to the preview mask (".mask"), not to the full-size ".origmask".
		final Intent intent = new Intent(this, ApplyColorActivity.class);
		intent.putExtra(MainActivity.EXTRA_FILE_PATH, pathToSave);
		intent.putExtra(MainActivity.EXTRA_MASK_PATH, pathToSave + MASK_POSTFIX);
		intent.putExtra(MainActivity.EXTRA_PICKED_COLOR, pickedColor);
		startActivity(intent);
		// finish removes the wizard, so Back from the next screen does not return here.
		finish();
	}

}
