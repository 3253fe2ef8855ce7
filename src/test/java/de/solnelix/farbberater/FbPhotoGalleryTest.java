/*
 * Drives the photo gallery screen under Robolectric against a local GraphServer. The server is
 * built from a temporary folder and reached through the facebook.graph system property. The main
 * test walks one path: with no network, New only shows a toast; after sign-in two albums load;
 * picking a photo returns a result that the main screen turns into a wizard start; and logout
 * empties the list. Logout is also checked while the album request still hangs on a socket that
 * never answers. Helpers pump the main looper while polling. The other tests check that both
 * parsers reject incomplete JSON and that a cancelled sign-in shows a toast.
 */
package de.solnelix.farbberater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.androidquery.AQuery;

import de.solnelix.farbberater.activities.FbPhotoGalleryActivity;
import de.solnelix.farbberater.activities.MainActivity;
import de.solnelix.farbberater.activities.WizardActivity;
import de.solnelix.farbberater.fb.dto.PhotoItem;
import de.solnelix.farbberater.fb.parser.AlbumsParser;
import de.solnelix.farbberater.fb.parser.PhotoParser;

import facebook.graph.GraphServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FbPhotoGalleryTest {

    /**
     * Checks the condition before each idle, so a condition that is already true returns at once.
     * Otherwise it idles the main looper so posted callbacks run, sleeps 20 ms and checks again,
     * failing with "timed out" once 20 seconds have passed.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Taps New and then the dialog's neutral button, which this test uses to reach the gallery.
     * Idling afterwards lets the posted work finish before the caller reads toasts or started
     * intents.
     */
    private static void clickNewFacebook(MainActivity main) {
        main.findViewById(R.id.main_activity_linear_new).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves a string resource from the application, so toasts are compared against the app's
     * own text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void facebookPhotoOpensTheWizardOnItAndLogoutEmptiesTheList() throws Exception {
        // Creates two album folders, a and b, each holding one 8x6 PNG named after its folder. The
        // test later expects the spinner to list two albums and the first photo URL to end in
        // /a.png, then /b.png.
        File folder = Files.createTempDirectory("graph").toFile();
        for (String album : new String[] {"a", "b"}) {
            new File(folder, album).mkdir();
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", new File(folder, album + "/" + album + ".png"));
        }
        // Port 0 lets the server take any free port, and its address goes into the property the
        // gallery reads. The finally block stops the server even when an assertion fails.
        GraphServer server = new GraphServer(0, folder);
        System.setProperty("facebook.graph", server.getAddress());
        try {
            ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = host.get();
            ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = cm.getActiveNetworkInfo();
            // Keeps the real network info so it can be restored. With no active network, New must
            // only show the connection-error toast.
            shadowOf(cm).setActiveNetworkInfo(null);
            clickNewFacebook(main);
            assertEquals(text(R.string.fb_activity_connection_error), ShadowToast.getTextOfLatestToast());

            shadowOf(cm).setActiveNetworkInfo(online);
            clickNewFacebook(main);
            // This gallery intent is reused for every later gallery instance, and it is the
            // request key when the gallery's result is handed back to main.
            Intent request = shadowOf(main).getNextStartedActivity();
            FbPhotoGalleryActivity fb = Robolectric.buildActivity(FbPhotoGalleryActivity.class, request).setup().get();
            // The positive button of the dialog shown when the gallery starts signs in. The grid
            // and the album spinner then fill asynchronously, hence the polling.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GridView grid = (GridView) fb.findViewById(R.id.fb_photo_activity_gridview);
            Spinner spinner = (Spinner) fb.findViewById(R.id.fb_photo_activity_spinner);
            waitFor(() -> grid.getAdapter() != null && spinner.getCount() == 2);
            assertTrue(((PhotoItem) grid.getAdapter().getItem(0)).getSourceUrl().endsWith("/a.png"));

            // Selecting the second album reloads the grid, so the wait is for the first item's URL
            // to change to b.png.
            spinner.setSelection(1);
            waitFor(() -> ((PhotoItem) grid.getAdapter().getItem(0)).getSourceUrl().endsWith("/b.png"));
            String url = ((PhotoItem) grid.getAdapter().getItem(0)).getSourceUrl();
            // Waits until the grid shows its single child and AQuery has the photo's file cached
            // before clicking it.
            waitFor(() -> grid.getChildCount() == 1 && new AQuery(fb).getCachedFile(url) != null);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
            // Does what the host does on return: pause and stop main, deliver the gallery's
            // result, then restart and resume. Main starts the wizard later, so the test polls for
            // it.
            host.pause().stop();
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(fb).getResultIntent());
            host.restart().resume();
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent wizard = shadowOf(main).getNextStartedActivity();
            assertEquals(WizardActivity.class.getName(), wizard.getComponent().getClassName());
            // The wizard's file path extra must name a non-empty file.
            assertTrue(new File(wizard.getStringExtra(MainActivity.EXTRA_FILE_PATH)).length() > 0);

            // a later screen is still signed in; Logout empties it
            FbPhotoGalleryActivity again = Robolectric.buildActivity(FbPhotoGalleryActivity.class, request).setup().get();
            GridView grid2 = (GridView) again.findViewById(R.id.fb_photo_activity_gridview);
            waitFor(() -> grid2.getAdapter() != null);
            // Logout must clear the adapter at once and show the no-albums view, without waiting
            // for any request.
            again.findViewById(R.id.fb_photo_activity_logout_btn).performClick();
            assertEquals(0, grid2.getAdapter().getCount());
            assertEquals(View.VISIBLE, again.findViewById(R.id.no_albom).getVisibility());

            // Logout before the albums have come; the request then ends as signed out
            try (ServerSocket silent = new ServerSocket(0)) {
                // Points the graph address at a socket that is bound but never answered, so the
                // album request is still pending when Logout is pressed.
                System.setProperty("facebook.graph", "http://127.0.0.1:" + silent.getLocalPort());
                FbPhotoGalleryActivity early = Robolectric.buildActivity(FbPhotoGalleryActivity.class, request).setup().get();
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                early.findViewById(R.id.fb_photo_activity_logout_btn).performClick();
                assertEquals(View.VISIBLE, early.findViewById(R.id.no_albom).getVisibility());
                // Closing the socket ends the hanging request. The test then requires the
                // signed-out screen to finish rather than load albums.
                silent.close();
                waitFor(early::isFinishing);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void malformedGraphAnswersThrow() throws Exception {
        // Uses two answers: one with no data array, and one whose data entry has only an id. Both
        // parsers must throw JSONException for each, and fail(answer) names any answer that got
        // through.
        for (String answer : new String[] {"{}", "{\"data\":[{\"id\":\"1\"}]}"}) {
            try {
                new AlbumsParser().parse(new JSONObject(answer));
                fail(answer);
            } catch (JSONException expected) {
            }
            try {
                new PhotoParser().parse(new JSONObject(answer));
                fail(answer);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void cancelledSignInClosesWithToast() {
        // Started with no intent. The negative button cancels sign-in, which must show the
        // auth-error toast and finish the screen.
        FbPhotoGalleryActivity fb = Robolectric.buildActivity(FbPhotoGalleryActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.fb_activity_auth_error), ShadowToast.getTextOfLatestToast());
        assertTrue(fb.isFinishing());
    }
}
