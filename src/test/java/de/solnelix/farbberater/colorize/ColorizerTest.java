/*
 * Checks Colorizer.overlayBlending on a two-pixel photo: the left pixel lies under a white mask
 * and the right one does not, and the tests compare exact ARGB results across tones, with and
 * without luminosity.
 */
package de.solnelix.farbberater.colorize;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Robolectric supplies a working Bitmap on the JVM, so getPixel returns real values.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorizerTest {

    /** Shade (200, 100, 50) over a masked photo pixel (40, 120, 220) and an unmasked one. */
    private static Bitmap colorize(int tone, boolean luminosity) {
        Bitmap photo = Bitmap.createBitmap(new int[] {0xFF2878DC, 0xFF102030}, 2, 1, Bitmap.Config.ARGB_8888);
        // The fully transparent right mask pixel should leave that photo pixel unchanged.
        Bitmap mask = Bitmap.createBitmap(new int[] {0xFFFFFFFF, 0}, 2, 1, Bitmap.Config.ARGB_8888);
        return new Colorizer(2, 1).overlayBlending(photo, mask, 0xFFC86432, tone, luminosity);
    }

    @Test
    public void blondChainUpToToneTwoBrownChainFromThree() {
        // with luminosity the photo pixel is first turned grey: (220 + 40) / 2 = 130
        assertEquals(0xFFC36A3D, colorize(2, true).getPixel(0, 0));
        assertEquals(0xFFCA6837, colorize(3, true).getPixel(0, 0));
        assertEquals(0xFF102030, colorize(3, true).getPixel(1, 0));
    }

    @Test
    public void withoutLuminosityEachChannelOfThePhotoIsBlended() {
        assertEquals(0xFF385FCB, colorize(0, false).getPixel(0, 0));
        // Tones 0 and 5 differ by at most two per channel: red 56 versus 58, green 95 versus 93.
        assertEquals(0xFF3A5DCA, colorize(5, false).getPixel(0, 0));
    }
}
