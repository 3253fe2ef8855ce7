/*
 * Robolectric tests of the colour screen, driven the way a user drives it. open() starts
 * MainActivity, clicks its Colour button and builds ApplyColorActivity from the intent that click
 * recorded, then waits until the progress frame is gone. Static helpers read back the pager,
 * label, logos and dialog lists, and BrandAdvisorTest reuses them. The tests check the shade
 * pages, the brand and shade dialogs, the filtered brand list, and the share screen's saved
 * polaroid, including that no written file is left open.
 */
package de.solnelix.farbberater;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.solnelix.farbberater.activities.ApplyColorActivity;
import de.solnelix.farbberater.activities.MainActivity;
import de.solnelix.farbberater.activities.ShareActivity;
import de.solnelix.farbberater.data.BrandData;
import de.solnelix.farbberater.fragment.ChooseColorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class ApplyColorActivityTest {

    /** The colour screen as the main screen's Colour button opens it on the start entry (medium blond). */
    static ApplyColorActivity open(int... tone) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_activity_linear_colour).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Only the first vararg is used; it replaces the picked colour extra, as MEDIUM_BROWN does
        // in the brand list test.
        if (tone.length > 0) intent.putExtra(MainActivity.EXTRA_PICKED_COLOR, tone[0]);
        ApplyColorActivity a = Robolectric.buildActivity(ApplyColorActivity.class, intent).setup().get();
        View progress = a.findViewById(R.id.apply_color_activity_progress_frame);
        // The pages can only be checked once the progress frame is GONE; waiting for that keeps
        // the assertions from running against a half-loaded pager.
        waitFor(() -> progress.getVisibility() == View.GONE);
        return a;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), and idles the main looper each round so
        // work posted back to it gets run. The final assert fails the test if the condition never
        // became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static ViewPager pager(ApplyColorActivity a) {
        return (ViewPager) a.findViewById(R.id.apply_color_activity_pager);
    }

    static Bitmap page(ApplyColorActivity a, int position) {
        // Pages are found by a tag equal to their position, so only pages the pager has built can
        // be read; any other page gives null here.
        return ((BitmapDrawable) ((ImageView) pager(a).findViewWithTag(position)).getDrawable()).getBitmap();
    }

    static String label(ApplyColorActivity a) {
        return ((TextView) a.findViewById(R.id.apply_color_activity_label)).getText().toString();
    }

    static int res(Drawable d) {
        // Robolectric records the resource id a drawable was loaded from, which lets the tests
        // compare images by resource instead of by pixels.
        return shadowOf(d).getCreatedFromResId();
    }

    static int topLogo(ApplyColorActivity a) {
        return res(((ImageView) a.findViewById(R.id.apply_color_activity_top_logo)).getDrawable());
    }

    static ListView dialogList(int id) {
        // Idles first so that a dialog opened by the preceding click exists before it is looked
        // up.
        shadowOf(getMainLooper()).idle();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Whether this process still holds the file open; Linux lists what it holds in /proc/self/fd. */
    static boolean isOpen(File file) throws IOException {
        // Resolves symlinks so the path matches the targets the descriptor links point to.
        Path real = file.toPath().toRealPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                // A descriptor can close between listing and reading its link; such read errors
                // are skipped instead of failing the check.
                try {
                    if (Files.readSymbolicLink(fd).equals(real)) return true;
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return false;
    }

    @Test
    public void colourScreenShowsTheHairRecolouredForEachOfferedShade() throws Exception {
        ApplyColorActivity a = open();
        // The photo the main screen passed, decoded again, is the uncoloured reference for the
        // pixel checks.
        Bitmap gray = BitmapFactory.decodeFile(a.getIntent().getStringExtra(MainActivity.EXTRA_FILE_PATH));
        View indicator = a.findViewById(R.id.apply_color_activity_indicator);

        // brillance (first after the reorder) offers two of its three shades for medium blond
        assertEquals(2, pager(a).getAdapter().getCount());
        // CustomIndicator has no getters, so its private fields are read by reflection.
        assertEquals(2, (int) getField(indicator, "itemsCount"));
        assertEquals("900 Hellblond", label(a));
        assertEquals(R.drawable.brillance_logo, topLogo(a));
        // (180, 200) lies inside the mask, (180, 400) outside
        assertNotEquals(gray.getPixel(180, 200), page(a, 0).getPixel(180, 200));
        assertNotEquals(page(a, 0).getPixel(180, 200), page(a, 1).getPixel(180, 200));
        assertEquals(gray.getPixel(180, 400), page(a, 1).getPixel(180, 400));

        // Turning the page must update both the label and the indicator's selected dot.
        pager(a).setCurrentItem(1);
        assertEquals("660 Kupferrot", label(a));
        assertEquals(1, (int) getField(indicator, "selectedItem"));
    }

    @Test
    public void shadesButtonLeadsThroughBrandAndShadeListsToTheShade() throws Exception {
        ApplyColorActivity a = open();
        a.findViewById(R.id.apply_color_activity_shades_button).performClick();
        // Row 5 is Diadem, which matches the order the next test asserts: brillance,
        // brillance_creme, blonde, color_ultimate, country_colors, diadem.
        ListView brands = dialogList(R.id.brands_listview);
        assertEquals("Diadem", ((TextView) brands.getChildAt(5).findViewById(R.id.item_brands_textview)).getText());

        shadowOf(brands).performItemClick(5);
        ListView shades = dialogList(R.id.color_choose_listview);
        // The thumbnail's name follows ColorData.toString(), brand and code joined by an
        // underscore, with .png added.
        File cached = new File(a.getFilesDir(), "colors-cache/1/diadem_660.png");
        ImageView thumb = (ImageView) shades.getChildAt(1).findViewById(R.id.item_imageview);
        // Waits until the cache file exists and the shown thumbnail's corner pixel is no longer 0
        // (fully transparent).
        waitFor(() -> cached.exists() && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0) != 0);
        // Once the cached file exists, its writer must already have closed it.
        assertFalse(isOpen(cached));
        assertEquals(BitmapFactory.decodeFile(cached.getPath()).getPixel(0, 0),
                ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0));

        // Choosing shade row 1 moves the pager to page 1 and restyles the screen with diadem's
        // background and logo and the frame for other colours.
        shadowOf(shades).performItemClick(1);
        assertEquals(1, pager(a).getCurrentItem());
        assertEquals("660 Kupferrot", label(a));
        assertEquals(R.drawable.diadem_background, res(a.findViewById(R.id.apply_color_activity_root).getBackground()));
        assertEquals(R.drawable.other_colors_frame, res(a.findViewById(R.id.working_frame).getBackground()));
        assertEquals(R.drawable.diadem_logo, topLogo(a));
    }

    @Test
    public void brandListMovesBlondeToThirdDropsBrandsWithoutShadesAndEndsWithAllBrands() throws Exception {
        ApplyColorActivity a = open();
        a.findViewById(R.id.apply_color_activity_shades_button).performClick();
        ListView brands = dialogList(R.id.brands_listview);
        // sensual_colors offers nothing for medium blond
        assertEquals("[brillance, brillance_creme, blonde, color_ultimate, country_colors, diadem, live, "
                + "million_color, perfect_mousse, poly_creme, poly_toenung, all_brands]", titles(brands));

        // all_brands gathers every shown shade and marks each page with its brand's logo
        shadowOf(brands).performItemClick(11);
        // 22 is the count of all shades shown for medium blond across the listed brands, so it
        // changes whenever the shade data does.
        assertEquals(22, pager(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.apply_color_activity_logo_plate).getVisibility());
        ImageView logo = (ImageView) a.findViewById(R.id.apply_color_activity_logo);
        assertEquals(R.drawable.brillance_logo_polaroid, res(logo.getDrawable()));
        // Page 2 belongs to brillance_creme because brillance fills pages 0 and 1 with its two
        // shades.
        pager(a).setCurrentItem(2);
        assertEquals(R.drawable.brillance_creme_logo_polaroid, res(logo.getDrawable()));

        // medium brown: blonde, though moved first, offers nothing and goes
        a = open(ChooseColorFragment.MEDIUM_BROWN);
        a.findViewById(R.id.apply_color_activity_shades_button).performClick();
        // Blonde is missing here while sensual_colors now appears, so the list is filtered per
        // hair colour after the reorder.
        assertEquals("[brillance, brillance_creme, color_ultimate, country_colors, diadem, live, million_color, "
                + "perfect_mousse, poly_creme, poly_toenung, sensual_colors, all_brands]", titles(dialogList(R.id.brands_listview)));
    }

    private static String titles(ListView brands) {
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < brands.getCount(); i++) {
            // Reads adapter items, not row views, so brands scrolled out of sight are counted too.
            titles.add(((BrandData) brands.getItemAtPosition(i)).getTitle());
        }
        return titles.toString();
    }

    @Test
    public void shareComposesThePolaroidSendsItAndSavesItOnce() throws Exception {
        ApplyColorActivity a = open();
        // Clicking the menu item with id 2 starts ShareActivity, which is then built from that
        // recorded intent.
        shadowOf(a).clickMenuItem(2);
        ActivityController<ShareActivity> controller =
                Robolectric.buildActivity(ShareActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        ShareActivity s = controller.get();
        // The share screen writes the polaroid during setup, to external storage, named after the
        // brand title and the shade label.
        File png = new File(Environment.getExternalStorageDirectory(), "Brillance 900 Hellblond.png");
        assertFalse(isOpen(png));
        Bitmap polaroid = BitmapFactory.decodeFile(png.getPath());
        Bitmap logo = BitmapFactory.decodeResource(s.getResources(), R.drawable.brillance_logo_polaroid);
        assertEquals(600, polaroid.getWidth());
        // The logo's pixel (80, 20) lands at (300, 20), so the logo is drawn 220 px to the right
        // with no vertical offset.
        assertEquals(logo.getPixel(80, 20), polaroid.getPixel(300, 20));
        // the hair, scaled from 360 to 520 px wide and placed at (40, 5)
        assertEquals(page(a, 0).getPixel(180, 200), polaroid.getPixel(300, 294));

        s.findViewById(R.id.share_activity_linear_share).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("So sehe ich mit Brillance 900 Hellblond aus.", send.getStringExtra(Intent.EXTRA_TEXT));

        View gallery = s.findViewById(R.id.share_activity_linear_gallery);
        // The second click must report the file as already saved, so the screen remembers the
        // first save.
        gallery.performClick();
        assertEquals(s.getString(R.string.share_save_in_gallery_ok), ShadowToast.getTextOfLatestToast());
        gallery.performClick();
        assertEquals(s.getString(R.string.share_save_in_gallery_already_saved), ShadowToast.getTextOfLatestToast());

        // Destroying the share screen must delete the PNG it wrote.
        controller.pause().stop().destroy();
        assertFalse(png.exists());
    }
}
