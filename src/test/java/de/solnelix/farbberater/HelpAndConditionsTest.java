/*
 * Checks the help and conditions screens reached from the main screen's menu. next() clicks a menu
 * item and builds the activity that the click started. assertPage() reads the current pager page
 * and its fragment's image and text. One test opens help at page 0 and then at a page requested by
 * extra; the other opens the imprint page, recreates it and goes up.
 */
package de.solnelix.farbberater;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.solnelix.farbberater.activities.ConditionsActivity;
import de.solnelix.farbberater.activities.IntroActivity;
import de.solnelix.farbberater.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpAndConditionsTest {

    /**
     * Fails if the activity does not handle the menu item. getNextStartedActivity consumes the
     * started intent, so a later call sees only newer starts.
     */
    private static <T extends Activity> T next(Activity from, int item, Class<T> type) {
        assertTrue(shadowOf(from).clickMenuItem(item));
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void assertPage(IntroActivity intro, int page, int image, int text) {
        assertEquals(page, ((ViewPager) intro.findViewById(R.id.pager)).getCurrentItem());
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so this finds the fragment for a page. Its image is then checked by the resource id its
        // background was created from.
        View v = intro.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
        assertEquals(image, shadowOf(v.findViewById(R.id.intro_fragment_imageview).getBackground()).getCreatedFromResId());
        assertEquals(intro.getString(text), ((TextView) v.findViewById(R.id.intro_fragment_textview)).getText().toString());
    }

    @Test
    public void helpOpensAtTheCallersPageAndDoneClosesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntroActivity intro = next(main, MainActivity.AB_HELP, IntroActivity.class);
        assertPage(intro, 0, R.drawable.intro_1, R.string.intro_first);
        // Menu item 1 is the intro's done action, which must finish the screen.
        assertTrue(shadowOf(intro).clickMenuItem(1));
        assertTrue(intro.isFinishing());
        // the colour screen's help item asks for page 4
        intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(main, IntroActivity.class).putExtra("id_item", 4)).setup().get();
        assertPage(intro, 4, R.drawable.intro_5, R.string.intro_fifth);
    }

    @Test
    public void conditionsOpenTheImprintPageAndUpGoesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConditionsActivity info = next(main, MainActivity.AB_CONDITION, ConditionsActivity.class);
        info.findViewById(R.id.information_fragment_imprint).performClick();
        // The imprint click starts a new conditions activity. The controller is kept so the same
        // screen can be recreated.
        ActivityController<ConditionsActivity> controller = Robolectric.buildActivity(ConditionsActivity.class,
                shadowOf(info).getNextStartedActivity()).setup();
        // a turned screen shows the same page, once
        for (int turn = 0; turn < 2; turn++) {
            // On the second pass recreate() rebuilds the activity as a rotation would. A single
            // child in the frame shows the page fragment was not added again on top of the
            // restored one.
            FragmentActivity page = (turn == 0 ? controller : controller.recreate()).get();
            assertEquals(1, ((ViewGroup) page.findViewById(R.id.conditions_frame)).getChildCount());
            assertEquals("Impressum", ((TextView) page.findViewById(R.id.conditional_fragment_title)).getText().toString());
            assertEquals("file:///android_asset/conditions_imprint.html",
                    shadowOf((WebView) page.findViewById(R.id.conditional_fragment_webview)).getLastLoadedUrl());
        }
        FragmentActivity page = controller.get();
        // android.R.id.home is the action bar's up button, and handling it must finish the screen.
        assertTrue(shadowOf(page).clickMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());
    }
}
