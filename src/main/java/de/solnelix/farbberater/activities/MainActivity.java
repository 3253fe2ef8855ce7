/*
 * Shows the stored pictures in a swipeable pager and sends the user on to the photo wizard, the
 * colour preview or the help screens. onCreate sets up views, listeners, file paths and the pager,
 * and on first start writes three bundled bitmaps to internal storage and registers the first
 * picture in Settings; onStart then reloads the picture list from Settings every time the activity
 * becomes visible. The selected pager position is kept in currentID, which the edit, delete and
 * colour buttons all read. A newly attached image arrives through showImagePreview, where
 * ProcessPhotoAsyncTask downsamples and rotates it off the UI thread, saves it as a PNG and opens
 * WizardActivity for it as a new photo.
 */
package de.solnelix.farbberater.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.adapters.MainImagesPagerAdapter;
import de.solnelix.farbberater.app.App;
import de.solnelix.farbberater.data.NoteBitmaps;
import de.solnelix.farbberater.utils.ConnectivityUtil;
import de.solnelix.farbberater.utils.DialogUtil;
import de.solnelix.farbberater.utils.ExifHelper;
import de.solnelix.farbberater.utils.FontUtil;
import de.solnelix.farbberater.utils.Settings;
import de.solnelix.widget.CustomIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Start activity. Manages all pictures from app.
 *
 */

public class MainActivity extends AttachImageActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Passed as the photo status extra: NEW_PHOTO for an imported picture, !NEW_PHOTO when an
     * existing entry is reopened for editing.
     */
    public static final boolean NEW_PHOTO = true;

    /**
     * Intent extra keys read by WizardActivity and ApplyColorActivity; the transform values travel
     * as doubles and the picked colour as an int.
     */
    public static final String EXTRA_PHOTO_STATUS = "extra_photostatus";
    public static final String EXTRA_PHOTO_TIMESTAMP = "extra_photo_timestamp";
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final String EXTRA_MASK_PATH = "extra_mask_path";
    public static final String EXTRA_DX = "extra_dx";
    public static final String EXTRA_DY = "extra_dy";
    public static final String EXTRA_ZOOM = "extra_zoom";
    public static final String EXTRA_ANGLE = "extra_angle";
    public static final String EXTRA_PICKED_COLOR = "extra_picked_color";

    public static final String EDIT_POSTFIX = ".temp";

    /**
     * Action bar item ids; AB_SHARE is also used by RecommendationActivity for its own menu.
     */
    public static final int AB_HELP = 0;
    public static final int AB_DONE = 1;
    public static final int AB_SHARE = 2;
    public static final int AB_CONDITION = 3;

    /**
     * Upper bound in pixels for both sides of an imported picture; decodeScaleFile halves the size
     * until width and height both fit.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    /**
     * Starts as the bundled sample path, then is overwritten by ProcessPhotoAsyncTask with the
     * path of the latest imported picture before the wizard is started.
     */
    private String photoPath = null;
    private String maskPath = null;
    /**
     * Written on first start and used by the colour button instead of the stored photo when the
     * first page is selected.
     */
    private String grayHairPath = null;

    /**
     * Index of the page selected in the pager; index 0 is the bundled start picture, so edit and
     * delete stay disabled there.
     */
    private int currentID = 0;

    private ViewPager pager;
    private MainImagesPagerAdapter imageAdapter;
    private LinearLayout newButton;
    private LinearLayout editButton;
    private LinearLayout deleteButton;
    private LinearLayout colourButton;
    private FrameLayout frameProgress;
    private CustomIndicator indicator;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before initListeners and initPager, which use the pager, button and
        // indicator fields it fills in.
        setTheme(R.style.Theme_MyApp);
        setContentView(R.layout.main_activity_layout);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ac_bg));
        getSupportActionBar().setIcon(R.drawable.ab_logo);

        initViews();
        super.onCreate(savedInstanceState);
        initListeners();

        Settings settings = ((App) getApplication()).getSettings();

        //init paths of first picture and mask
        initPaths();
        // Runs while currentID is still 0, so edit and delete start out disabled.
        initPager();

        //put first picture and mask to storage
        if (settings.getFirstStart()) {
            // Files are written before the entry is saved so the stored paths point at existing
            // files; clearing the flag afterwards keeps this block to a single run per
            // installation.
            setStartPhoto();

            //write to pref array
            settings.saveToPrefFirst(photoPath, maskPath, 1);

            //clear flag about first start
            settings.putFirstStart();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Both help items share AB_HELP, so either one opens IntroActivity through
        // onMenuItemSelected.
        menu.add(Menu.NONE, AB_HELP, Menu.NONE,
                getResources().getString(R.string.sherlock_options_item_help))
                .setIcon(R.drawable.ic_ab_help_selector)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.NONE, AB_HELP, Menu.NONE,
                getResources().getString(R.string.sherlock_options_item_help))
                .setIcon(R.drawable.ic_ab_help_selector)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        menu.add(Menu.NONE, AB_CONDITION, Menu.NONE,
                getResources().getString(R.string.sherlock_options_item_condition))
                .setIcon(R.drawable.ic_ab_conditions_selector)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        Intent data;
        // Ids without a case fall through and still report the selection as handled.
        switch (item.getItemId()) {
            case AB_HELP:
                data = new Intent(MainActivity.this, IntroActivity.class);
                startActivity(data);
                break;
            case AB_CONDITION:
                ConditionsActivity.startActivity(this, ConditionsActivity.FRAGMENT_INFORMATION);
                break;
        }
        return true;
    }

    @Override
    protected void onStart() {
        // Reloads the list before the activity becomes visible, so a picture saved by the wizard
        // shows up on return.
        refresh();
        super.onStart();
    }

    private void initPager() {
        imageAdapter = new MainImagesPagerAdapter(this);
        pager.setAdapter(imageAdapter);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_photo_margin));
        pager.setPageMarginDrawable(R.drawable.ab_logo);
        enabledButtons();
    }

    private void refresh() {
        setVisibilityProgressBar(View.GONE);
        // The sizes before and after the reload decide whether to jump to the end: with 3 pictures
        // before and 4 after, the pager and indicator are moved to 4, which ViewPager clamps to
        // the last page, the new picture.
        int imageSizeBefore = imageAdapter.images.size();
        imageAdapter.images.clear();
        // The adapter's list reference is replaced by the list read from Settings, so the pager
        // always mirrors what is stored.
        imageAdapter.images = ((App) getApplication()).getSettings().getFromPref();
        int imageSizeAfter = imageAdapter.images.size();
        indicator.setItemsCount(imageSizeAfter);
        imageAdapter.notifyDataSetChanged();

        if (imageSizeBefore < imageSizeAfter) {
            indicator.setSelectedItem(imageAdapter.images.size());
            pager.setCurrentItem(imageAdapter.images.size());
        }
    }


    private void initViews() {
        newButton = (LinearLayout) findViewById(R.id.main_activity_linear_new);
        editButton = (LinearLayout) findViewById(R.id.main_activity_linear_edit);
        deleteButton = (LinearLayout) findViewById(R.id.main_activity_linear_delete);
        colourButton = (LinearLayout) findViewById(R.id.main_activity_linear_colour);
        ((TextView) findViewById(R.id.main_activity_linear_new_text)).setTypeface(FontUtil.get(this, FontUtil.ROBOTO));
        ((TextView) findViewById(R.id.main_activity_linear_edit_text)).setTypeface(FontUtil.get(this, FontUtil.ROBOTO));
        ((TextView) findViewById(R.id.main_activity_linear_delete_text)).setTypeface(FontUtil.get(this, FontUtil.ROBOTO));
        ((TextView) findViewById(R.id.main_activity_linear_colour_text)).setTypeface(FontUtil.get(this, FontUtil.ROBOTO));
        indicator = (CustomIndicator) findViewById(R.id.main_activity_indicator);
        frameProgress = (FrameLayout) findViewById(R.id.main_activity_progress_frame);
        pager = (ViewPager) findViewById(R.id.main_activity_pager);
    }


    /**
     * Enabled state follows the selected page, while the boolean overload below only toggles
     * clickability during swipes; the two settings are independent.
     */
    private void enabledButtons() {
        deleteButton.setEnabled(currentID != 0);
        editButton.setEnabled(currentID != 0);
    }

    /**
     * Called with false while the pager is dragging or settling, so a tap mid-swipe cannot edit or
     * delete while currentID may still point at the previous page.
     */
    private void enabledButtons(boolean enable) {
        deleteButton.setClickable(enable);
        editButton.setClickable(enable);
    }


    private void setVisibilityProgressBar(int visibleCode) {
        frameProgress.setVisibility(visibleCode);
    }

    /**
     * Created in initListeners and handed to the new-photo dialog; each one dismisses the dialog
     * before starting its source.
     */
    private DialogInterface.OnClickListener galleryClickListener;
    private DialogInterface.OnClickListener cameraClickListener;
    private DialogInterface.OnClickListener fbClickListener;

    /**
     * init button handlers
     */
    private void initListeners() {
        galleryClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startGallery();
            }
        };
        cameraClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startCamera();
            }
        };
        fbClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The third source needs a network connection; without one only a toast is shown
                // and no activity starts.
                if (ConnectivityUtil.checkInternetConnection(MainActivity.this))
                    startFbActivity();
                else Toast.makeText(MainActivity.this, getString(R.string.fb_activity_connection_error), Toast.LENGTH_SHORT).show();
            }
        };

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentID, the indicator and the button states in step with the visible
                // page.
                currentID = position;
                indicator.setSelectedItem(currentID);
                enabledButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the idle state makes edit and delete clickable again.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    enabledButtons(true);
                else enabledButtons(false);
            }
        });


        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener order matches the button labels: camera, gallery, then the third
                // source.
                DialogUtil.showThreeButtonsDialog(MainActivity.this, "", getString(R.string.dialog_new_photo_message),
                        getString(R.string.dialog_new_photo_camera_button),
                        getString(R.string.dialog_new_photo_gallery_button),
                        getString(R.string.dialog_new_photo_fb_button),
                        cameraClickListener,
                        galleryClickListener,
                        fbClickListener
                );
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the selected entry with its stored offset, zoom, angle, colour and
                // timestamp; !NEW_PHOTO makes startWizard add the picked colour too.
                NoteBitmaps editPhoto = imageAdapter.images.get(currentID);
                String newPath = editPhoto.getPhotoPath();
                double dx = editPhoto.getDx();
                double dy = editPhoto.getDy();
                double zoom = editPhoto.getZoom();
                double angle = editPhoto.getAngle();
                int pickedColor = editPhoto.getPickedColor();
                long timestamp = editPhoto.getTimestamp();

                startWizard(newPath, !NEW_PHOTO, timestamp, dx, dy, zoom, angle, pickedColor);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showTwoButtonsDialog(MainActivity.this, "",
                        getString(R.string.dialog_delete_btn_message),
                        getString(R.string.dialog_delete_btn_yes),
                        getString(R.string.dialog_delete_btn_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The entry is removed from the stored preferences by its
                                // timestamp, then from the local list.
                                dialog.dismiss();
                                ((App) getApplication()).getSettings().deleteFromPrefById(imageAdapter.images.get(currentID).getTimestamp());
                                imageAdapter.images.remove(currentID);

                                // If the last page was deleted, currentID steps back one: with 3
                                // pictures and currentID 2, the size drops to 2, so currentID
                                // becomes 1; refresh then reloads the shorter list without jumping
                                // to the end.
                                if (currentID == imageAdapter.images.size()) {
                                    currentID = imageAdapter.images.size() - 1;
                                }
                                refresh();
                                indicator.setSelectedItem(currentID);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            }
        });

        colourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DEBUG", "START CLICK");
                Intent intent = new Intent(MainActivity.this, ApplyColorActivity.class);

                // On the start picture (index 0) the grey hair image replaces the stored photo,
                // while mask and colour still come from entry 0; the luminosity flag is false only
                // for index 0.
                intent.putExtra(EXTRA_FILE_PATH, currentID > 0 ? imageAdapter.images.get(currentID).getPhotoPath() : grayHairPath);
                intent.putExtra(EXTRA_MASK_PATH, imageAdapter.images.get(currentID).getMaskPath());
                intent.putExtra(EXTRA_PICKED_COLOR, imageAdapter.images.get(currentID).getPickedColor());
                intent.putExtra(ApplyColorActivity.EXTRA_LUMINOSITY, currentID != 0);
                startActivity(intent);
                Log.d("DEBUG", "FINISH CLICK");
            }
        });
    }

    /**
     * Fixed file names in the app's internal files directory; setStartPhoto writes to exactly
     * these paths.
     */
    private void initPaths() {
        String storagePath = getFilesDir().getAbsolutePath();
        photoPath = storagePath + "/girl.scaled";
        maskPath = storagePath + "/mask.scaled";
        grayHairPath = storagePath + "/gray.scaled";
    }

    /**
     * Called after operation of finding external storage or copy file to cache.
     * Scale photo and call wizard screen
     */
    @Override
    protected void showImagePreview() {
        // The progress frame is hidden again by onPostExecute or by the next refresh; while the
        // superclass reports downloading, no task is started here.
        setVisibilityProgressBar(View.VISIBLE);
        if (!downloading) {
            new ProcessPhotoAsyncTask().execute();
        }
    }

    /**
     * Decodes the three bundled drawables and stores each one as a PNG at the paths from
     * initPaths.
     */
    private void setStartPhoto() {

        //decode mask and save it as png
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
        saveBitmap(maskPath, mask);
        mask.recycle();

        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.girl);
        saveBitmap(photoPath, photo);

        Bitmap hairGray = BitmapFactory.decodeResource(getResources(), R.drawable.hair_gray);
        saveBitmap(grayHairPath, hairGray);
        hairGray.recycle();
    }

    /**
     * Start wizard main screen to editing origin image
     *
     * @param path      new photo
     * @param photoStat true for a new photo, false for an existing one (then the picked color is passed too).
     */
    private void startWizard(String path, boolean photoStat, long timestamp, double dx, double dy, double z, double angle, int pickedColor) {
        // Builds the wizard intent from the given file path and transform values.
        Intent i = new Intent(MainActivity.this, WizardActivity.class);
        i.putExtra(EXTRA_FILE_PATH, path)
                .putExtra(EXTRA_PHOTO_TIMESTAMP, timestamp)
                .putExtra(EXTRA_PHOTO_STATUS, photoStat)
                .putExtra(EXTRA_DX, dx)
                .putExtra(EXTRA_DY, dy)
                .putExtra(EXTRA_ZOOM, z)
                .putExtra(EXTRA_ANGLE, angle);
        // The picked colour is sent only for an existing photo.
        if (!photoStat)
            i.putExtra(EXTRA_PICKED_COLOR, pickedColor);
        startActivity(i);
    }

    /**
     * Writes the bitmap as PNG, where the quality value has no effect because PNG is lossless; an
     * IOException is only printed, so the caller gets no sign that writing failed.
     */
    public void saveBitmap(String path, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * NEW_TASK with CLEAR_TOP: if a MainActivity already sits in the task, the activities above it
     * are finished and it is brought to the front.
     */
    public static void startAndClearStack(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private class ProcessPhotoAsyncTask extends AsyncTask<Void, Void, File> {

        @Override
        protected File doInBackground(Void... params) {
            // When no attached file exists, nothing is decoded and the null result makes
            // onPostExecute show a not-found toast.
            File imageFile = getAttachedImageFile();
            if (null != imageFile) {
                Bitmap photo = decodeScaleFile(MainActivity.this, imageFile.getAbsolutePath(), MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);

                // Adjust if image needs rotation
                photo = adjustExifRotation(photo, imageFile);
                // A suffix in the form name.yyyyMMdd_HHmmss keeps repeated imports of the same
                // file name apart, as long as they fall in different seconds.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // Set on the background thread and read in onPostExecute on the UI thread, after
                // this method has returned.
                photoPath = getFilesDir().getAbsolutePath() + "/" + imageFile.getName() + "." + timeStamp;
                saveBitmap(photoPath, photo);
            }
            return imageFile;

        }

        private Bitmap adjustExifRotation(Bitmap photo, File imageFile) {
            Matrix matrix = new Matrix();
            // Only a non-zero EXIF rotation produces a new bitmap; createBitmap applies the matrix
            // and sizes the result to the rotated bounds, so 1024x768 turned by 90 degrees becomes
            // 768x1024.
            float rotation = ExifHelper.rotationForImage(MainActivity.this, Uri.fromFile(imageFile));
            if (rotation != 0f) {
                Log.d(TAG, "Exif rotation for preview bitmap : " + rotation);
                matrix.preRotate(rotation);
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(),
                        matrix, false);
            }
            return photo;
        }

        @Override
        protected void onPostExecute(File result) {

            // Resets the superclass flag once processing of the attached image has ended.
            fromOnResult = false;
            if (result != null) {
                // A new photo starts with timestamp -1, no offset, zoom 1, angle 0 and colour -1.
                startWizard(photoPath, NEW_PHOTO, -1, 0, 0, 1, 0, -1);
            } else {
                DialogUtil.showToast(MainActivity.this, getResources().getString(R.string.attach_image_not_found));
            }
            setVisibilityProgressBar(View.GONE);
            super.onPostExecute(result);
        }


        /**
         * First decodes only the bounds, then doubles the sample size until both halved sides fit:
         * 4000x3000 against 1024 goes to 2000x1500 and then 1000x750, giving inSampleSize 4. If
         * the bounds can't be read, outWidth and outHeight are -1, so the loop stops at once and a
         * full decode with sample size 1 is attempted. Density scaling is off, so the decoded size
         * is just the file size divided by the sample size.
         */
        public Bitmap decodeScaleFile(Context context, String path, int w, int h) {
            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int inSampleSize = 1;

            while (true) {
                if (width_tmp <= w && height_tmp <= h)
                    break;

                width_tmp /= 2;
                height_tmp /= 2;
                inSampleSize *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = inSampleSize;
            o2.inScaled = false;
            o2.inDither = false;
            o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(path, o2);
        }

    }
}
