/*
 * Checks the first start of the main screen. The three scaled sample files must be written
 * non-empty to the files directory, one start entry saved and the first-start flag cleared. The
 * pager must show that single entry, with edit and delete disabled.
 */
package de.solnelix.farbberater;

import android.app.Application;
import android.support.v4.view.ViewPager;

import de.solnelix.farbberater.activities.MainActivity;
import de.solnelix.farbberater.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartWritesTheStartEntryAndShowsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();

        for (String name : new String[] {"girl.scaled", "mask.scaled", "gray.scaled"}) {
            assertTrue(name, new File(app.getFilesDir(), name).length() > 0);
        }
        // getFromPref() must hold exactly the one entry written on first start, which the pager
        // then shows as its only page.
        assertEquals(1, ((App) app).getSettings().getFromPref().size());
        assertFalse(((App) app).getSettings().getFirstStart());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_activity_pager)).getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.main_activity_linear_edit).isEnabled());
        assertFalse(activity.findViewById(R.id.main_activity_linear_delete).isEnabled());
    }
}
