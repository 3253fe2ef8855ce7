/*
 * Walks the photo flow from the main screen: taking a gallery image or a camera shot, then the
 * wizard that places the photo, picks a tone and paints a mask. It continues through the colour
 * screen and the saved entries that main lists, edits and deletes. A fresh main activity is set up
 * before each test and shared through mainController and main. newPhoto(), answer() and
 * returnResult() reproduce how the host starts a request and hands back its result around pause,
 * stop, restart and resume. Surfaces are driven by hand through a proxy SurfaceHolder that draws
 * into a bitmap, and waitFor() polls while idling the looper.
 */
package de.solnelix.farbberater;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import de.solnelix.farbberater.activities.ApplyColorActivity;
import de.solnelix.farbberater.activities.MainActivity;
import de.solnelix.farbberater.activities.WizardActivity;
import de.solnelix.farbberater.app.App;
import de.solnelix.farbberater.data.NoteBitmaps;
import de.solnelix.farbberater.surface.DrawSurfaceView;
import de.solnelix.farbberater.surface.TouchSurfaceView;
import de.solnelix.farbberater.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * Kept beside main so tests can cycle the main screen's lifecycle, as the host does when it
     * returns a result or after a save.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    @Test
    public void galleryPhotoIsScaledTurnedAndOpensTheWizard() throws Exception {
        // A 2400x1200 JPEG tagged ORIENTATION_ROTATE_90 checks both the downscaling and the EXIF
        // turn in one pass.
        File picked = writeImage(new File(main.getCacheDir(), "picked.jpg"), 2400, 1200);
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Uri uri = Uri.parse("content://gallery/images/7");
        String[] path = {picked.getPath()};
        // This cursor has only the DATA column, at index 0, and returns path[0]. A later case sets
        // path[0] to null to model a provider with no local file path.
        shadowOf(main.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
            public String getString(int column) { return path[0]; }
            public void close() { }
        });

        // The negative dialog button picks from the gallery, and answer() also checks that the
        // request's action is ACTION_PICK.
        Intent wizard = answer(newPhoto(AlertDialog.BUTTON_NEGATIVE), Intent.ACTION_PICK, new Intent().setData(uri));
        assertEquals(WizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertTrue(wizard.getBooleanExtra(MainActivity.EXTRA_PHOTO_STATUS, false));
        // 2400x1200 halves twice to 600x300 and turns by 90 degrees
        Bitmap saved = BitmapFactory.decodeFile(wizard.getStringExtra(MainActivity.EXTRA_FILE_PATH));
        assertEquals(300, saved.getWidth());
        assertEquals(600, saved.getHeight());

        // an image the gallery can no longer give
        returnResult(newPhoto(AlertDialog.BUTTON_NEGATIVE), MainActivity.RESULT_OK, new Intent().setData(Uri.parse("content://gone/1")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.attach_image_not_found), ShadowToast.getTextOfLatestToast());
        // a provider that gives no local path
        ShadowToast.reset();
        path[0] = null;
        returnResult(newPhoto(AlertDialog.BUTTON_NEGATIVE), MainActivity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.attach_image_not_found), ShadowToast.getTextOfLatestToast());
        // a capture cancelled after it leaves no file, and nothing is processed
        Intent capture = newPhoto(AlertDialog.BUTTON_POSITIVE);
        // Reads the output file from EXTRA_OUTPUT before cancelling, so its removal can be checked
        // afterwards.
        File target = outputFile(capture);
        returnResult(capture, MainActivity.RESULT_CANCELED, null);
        assertFalse(target.exists());
        // A cancelled capture must leave the progress frame hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_activity_progress_frame).getVisibility());
    }

    @Test
    public void cameraPhotoOpensTheWizardAndACancelledOneLeavesNoFile() throws Exception {
        Intent capture = newPhoto(AlertDialog.BUTTON_POSITIVE);
        File target = outputFile(capture);
        // Requesting a capture already creates the target file, and cancelling must delete it.
        assertTrue(target.exists());
        returnResult(capture, MainActivity.RESULT_CANCELED, null);
        assertFalse(target.exists());

        capture = newPhoto(AlertDialog.BUTTON_POSITIVE);
        target = outputFile(capture);
        // Fills the target as a camera would. The 400 px width comes through unscaled, as the
        // width check shows.
        writeImage(target, 400, 300);
        Intent wizard = answer(capture, MediaStore.ACTION_IMAGE_CAPTURE, null);
        assertEquals(400, BitmapFactory.decodeFile(wizard.getStringExtra(MainActivity.EXTRA_FILE_PATH)).getWidth());
    }

    @Test
    public void wizardMovesThePhotoTakesATonePaintsTheHairAndSaves() throws Exception {
        Intent capture = newPhoto(AlertDialog.BUTTON_POSITIVE);
        writeImage(outputFile(capture), 200, 200);
        // Builds the wizard from the intent that main started after the capture result.
        ActivityController<WizardActivity> controller = Robolectric.buildActivity(WizardActivity.class,
                answer(capture, MediaStore.ACTION_IMAGE_CAPTURE, null)).setup();
        WizardActivity wizard = controller.get();
        idle();

        // step 1: the draw thread paints the photo into the surface; a finger moves it, two pinch it
        TouchSurfaceView touch = (TouchSurfaceView) wizard.findViewById(R.id.touch_fragment_glsurface);
        // The frame bitmap has the view's size and receives whatever the draw thread paints
        // through holder().
        Bitmap frame = Bitmap.createBitmap(touch.getWidth(), touch.getHeight(), Bitmap.Config.ARGB_8888);
        touch.surfaceCreated(holder(frame));
        touch.surfaceChanged(null, 0, touch.getWidth(), touch.getHeight());
        // One finger: the test expects the offset to grow by +20 and +40, the difference between
        // the two MOVE points, so the first MOVE only sets the reference point.
        float x = touch.getDx(), y = touch.getDy();
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 10));
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 50));
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 30, 50));
        assertEquals(x + 20, touch.getDx(), 0.01);
        assertEquals(y + 40, touch.getDy(), 0.01);
        // Two fingers: the first pair lies 100 apart along x and the second 120 apart along y. The
        // zoom is the ratio of these distances, 120/100 = 1.2, and the angle is the quarter turn
        // of the line between the fingers, 90 degrees.
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 100, 100, 100));
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 220, 100, 100));
        assertEquals(1.2f, touch.getZoom(), 0.01);
        assertEquals(90f, touch.getAngle(), 0.01);
        // Painting is asynchronous, so this waits until the frame pixel at the offset plus 100 on
        // each axis is no longer transparent.
        waitFor(() -> frame.getPixel((int) touch.getDx() + 100, (int) touch.getDy() + 100) != 0);
        // Back on the first step asks before leaving
        wizard.onBackPressed();
        assertEquals(main.getString(R.string.dialog_exit_and_back_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissed without an answer so the wizard stays open. surfaceDestroyed is called by
        // hand, as the system would when the step's view goes away.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        touch.surfaceDestroyed(null);
        // Menu item 1 moves to the next step. The wizard must then have copied the touch transform
        // into stateDx and stateZoom and built photoPreview.
        shadowOf(wizard).clickMenuItem(1);
        idle();
        assertEquals(touch.getDx(), wizard.stateDx, 0.01);
        assertEquals(1.2f, wizard.stateZoom, 0.01);
        assertNotNull(wizard.photoPreview);

        // step 2: no step 3 without a tone; exactly one tone stays checked; help opens its page
        ViewGroup bar = (ViewGroup) wizard.findViewById(R.id.wizard_activity_wizardbar);
        // Child 1 of the wizard bar marks the tone step. Tapping child 2 with no tone chosen must
        // only show a toast.
        assertTrue(bar.getChildAt(1).isSelected());
        bar.getChildAt(2).performClick();
        assertEquals(main.getString(R.string.popup_choose_color), ShadowToast.getTextOfLatestToast());
        // Menu item 0 is help, which must ask the intro screen for page 2.
        shadowOf(wizard).clickMenuItem(0);
        assertEquals(2, shadowOf(wizard).getNextStartedActivity().getIntExtra("id_item", -1));
        ToggleButton lightBrown = (ToggleButton) wizard.findViewById(R.id.choose_color_fragment_light_brown_button);
        ToggleButton darkBlond = (ToggleButton) wizard.findViewById(R.id.choose_color_fragment_dark_blond_button);
        // Taps dark blond, then light brown twice. The tones act as a radio group in which tapping
        // the checked one keeps it checked, and pickedColor 3 is light brown's value.
        darkBlond.performClick();
        lightBrown.performClick();
        lightBrown.performClick();
        assertTrue(lightBrown.isChecked());
        assertFalse(darkBlond.isChecked());
        assertEquals(3, wizard.pickedColor);

        // step 3, Back goes one step back; an empty mask is refused; a painted one is saved
        bar.getChildAt(2).performClick();
        idle();
        wizard.onBackPressed();
        idle();
        assertTrue(bar.getChildAt(1).isSelected());
        shadowOf(wizard).clickMenuItem(1);
        idle();
        DrawSurfaceView draw = (DrawSurfaceView) wizard.findViewById(R.id.highlight_fragment_draw_surface);
        // The draw surface gets its own frame bitmap. Pressing Next before painting must open the
        // empty-mask dialog.
        draw.surfaceCreated(holder(Bitmap.createBitmap(draw.getWidth(), draw.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(wizard).clickMenuItem(1);
        assertEquals(main.getString(R.string.wizard_empty_mask_dialog_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Paints a 40 px stroke through the point at the offset plus 100, then back over itself.
        // The mask preview pixel at that point is checked below.
        float cx = touch.getDx() + 100, cy = touch.getDy() + 100;
        draw.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx - 20, cy));
        draw.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx + 20, cy));
        // painting over the stroke again keeps it
        draw.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - 20, cy));
        // Destroys the draw surface first; then Next saves and starts the colour screen, for which
        // the test waits.
        draw.surfaceDestroyed(null);
        shadowOf(wizard).clickMenuItem(1);
        Intent colour = waitForStarted(wizard);
        assertEquals(ApplyColorActivity.class.getName(), colour.getComponent().getClassName());
        assertEquals(3, colour.getIntExtra(MainActivity.EXTRA_PICKED_COLOR, -1));
        // the colour screen lays the mask preview over the photo preview: both the same size
        Bitmap preview = BitmapFactory.decodeFile(colour.getStringExtra(MainActivity.EXTRA_FILE_PATH));
        Bitmap maskPreview = BitmapFactory.decodeFile(colour.getStringExtra(MainActivity.EXTRA_MASK_PATH));
        assertEquals(preview.getHeight(), maskPreview.getHeight());
        // The painted point in the mask preview must carry the alpha of the highlight colour.
        assertEquals(Color.alpha(main.getResources().getColor(R.color.highlight_color)),
                Color.alpha(maskPreview.getPixel((int) cx, (int) cy)));
        ApplyColorActivity applied = Robolectric.buildActivity(ApplyColorActivity.class, colour).setup().get();
        waitFor(() -> ((ViewPager) applied.findViewById(R.id.apply_color_activity_pager)).getChildCount() > 0);
        // Saving adds a second entry after the first-start entry, with the 1.2 zoom set by the
        // pinch, and the wizard finishes.
        ArrayList<NoteBitmaps> entries = ((App) main.getApplication()).getSettings().getFromPref();
        assertEquals(2, entries.size());
        assertEquals(1.2, entries.get(1).getZoom(), 0.01);
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void savedEntryIsBrowsedEditedWithItsTransformAndDeleted() throws Exception {
        Settings settings = ((App) main.getApplication()).getSettings();
        // The test writes .orig and .origmask files beside the photo. The mask's red pixel at
        // (100,100) must come back in wizard.mask when the entry is edited.
        String photo = writeImage(new File(main.getFilesDir(), "entry.png"), 200, 200).getPath();
        writeImage(new File(photo + ".orig"), 200, 200);
        Bitmap mask = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        mask.setPixel(100, 100, Color.RED);
        mask.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo + ".origmask"));
        // Arguments after the paths are tone 4, dx 12, dy 34, angle 45 and zoom 1.5, the values
        // the wizard must restore below.
        long timestamp = settings.saveToPref(photo, photo + ".mask", photo + ".origmask", 4, 12, 34, 45, 1.5f);
        // Cycling the lifecycle makes main show the new entry, so the pager has two pages.
        mainController.pause().stop().restart().resume();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_activity_pager);
        View edit = main.findViewById(R.id.main_activity_linear_edit);
        assertEquals(2, pager.getAdapter().getCount());
        // Edit is disabled on page 0, the first-start entry, and enabled on the saved entry.
        pager.setCurrentItem(0);
        assertFalse(edit.isEnabled());
        pager.setCurrentItem(1);
        assertTrue(edit.isEnabled());

        edit.performClick();
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        TouchSurfaceView touch = (TouchSurfaceView) wizard.findViewById(R.id.touch_fragment_glsurface);
        assertEquals(12, touch.getDx(), 0.01);
        assertEquals(34, touch.getDy(), 0.01);
        assertEquals(1.5f, touch.getZoom(), 0.01);
        assertEquals(45, touch.getAngle(), 0.01);
        assertEquals(4, wizard.pickedColor);
        assertEquals(Color.RED, wizard.mask.getPixel(100, 100));
        // Three Next presses take the wizard through to saving. Re-saving an edited entry keeps
        // the count at two but gives it a new timestamp.
        shadowOf(wizard).clickMenuItem(1);
        idle();
        shadowOf(wizard).clickMenuItem(1);
        idle();
        shadowOf(wizard).clickMenuItem(1);
        waitForStarted(wizard);
        ArrayList<NoteBitmaps> entries = settings.getFromPref();
        assertEquals(2, entries.size());
        assertNotEquals(timestamp, entries.get(1).getTimestamp());

        // Confirming delete must leave one entry in settings and in the pager, with edit disabled
        // again.
        mainController.pause().stop().restart().resume();
        main.findViewById(R.id.main_activity_linear_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, settings.getFromPref().size());
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(edit.isEnabled());
    }

    @Test
    public void entriesKeepTheFirstInPlaceSortTheRestAndAreDeletedByTimestamp() {
        Settings settings = ((App) main.getApplication()).getSettings();
        // clear() empties the list, and a save into the empty list then gives exactly one entry.
        settings.clear();
        assertTrue(settings.getFromPref().isEmpty());
        settings.saveToPref("p", "m", "o", 1, 0, 0, 0, 1);
        assertEquals(1, settings.getFromPref().size());
        // putJSON replaces the stored list with four bare timestamps. After one save and deleting
        // 200, the result is expected to be 500 kept first, then 100, then 300, then the new
        // save's timestamp last.
        settings.putJSON("[{\"timestamp\":500},{\"timestamp\":300},{\"timestamp\":100},{\"timestamp\":200}]");
        long saved = settings.saveToPref("p", "m", "o", 1, 0, 0, 0, 1);
        settings.deleteFromPrefById(200);
        ArrayList<NoteBitmaps> entries = settings.getFromPref();
        long[] expected = {500, 100, 300, saved};
        assertEquals(expected.length, entries.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], entries.get(i).getTimestamp());
        }
    }

    /**
     * Builds a SurfaceHolder proxy whose lockCanvas returns a canvas over the given bitmap. Every
     * other method returns null, so the drawn pixels stay in that bitmap for the test to read.
     */
    private static SurfaceHolder holder(Bitmap frame) {
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(frame) : null);
    }

    /**
     * Builds one pointer per x,y pair, with ids 0, 1 and so on. An odd trailing value is dropped
     * by the integer division.
     */
    private static MotionEvent event(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta state, buttons, device, edge flags, source
        // and flags are 0, and x and y precision are 1.
        return MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Clicks New and the dialog's button; returns the intent started for a result. */
    private Intent newPhoto(int button) {
        main.findViewById(R.id.main_activity_linear_new).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The file that the capture intent asks the camera to write. */
    private static File outputFile(Intent capture) {
        return new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /** Gives the result back as the host does, and waits for the wizard to be started. */
    private Intent answer(Intent request, String action, Intent data) throws Exception {
        assertEquals(action, request.getAction());
        returnResult(request, MainActivity.RESULT_OK, data);
        return waitForStarted(main);
    }

    /** The host restarts the activity, hands it the result, then resumes it. */
    private void returnResult(Intent request, int code, Intent data) {
        // Restart comes before the result and resume after it, the order in which the framework
        // delivers onActivityResult.
        mainController.pause().stop().restart();
        shadowOf(main).receiveResult(request, code, data);
        mainController.resume();
    }

    private static Intent waitForStarted(android.app.Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda. getNextStartedActivity
        // consumes that intent, so later calls do not see it again.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Checks once, then runs up to 500 rounds of 50 ms of looper time plus a 10 ms sleep, at least
     * 5 s of wall time, before the assertion fails.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        for (int i = 0; i < 500 && !met; i++) {
            idle();
            Thread.sleep(10);
            met = condition.call();
        }
        assertTrue(met);
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms, running posted and delayed tasks that fall
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static File writeImage(File file, int width, int height) throws Exception {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file extension picks JPEG or PNG. The gallery test needs a JPEG so the file can
            // carry an EXIF orientation.
            image.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
