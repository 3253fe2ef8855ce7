package de.solnelix.farbberater.colorize;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

/**
 * Main class used to apply a colorization to a source bitmap.
 */
public class Colorizer {

    private static final String TAG = Colorizer.class.getSimpleName();

    /**
     * Pixel buffers are sized once by the constructor and reused by every blend call.
     */
    int [] sourcePixels;
    int [] maskPixels;
    int [] targetPixels;

    /**
     * @param width of bitmaps that will be converted
     * @param height of bitmaps to be converted
     */
    public Colorizer(int width, int height) {
        sourcePixels = new int[width * height];
        maskPixels = new int[width * height];
        targetPixels = new int[width * height];
    }


    /**
     * @param sourceBitmap
     * @param maskBitmap
     * @param maskColor
     * @param colorType
     * @param luminosity
     * @return recolored bitmap
     */
    public Bitmap overlayBlending(Bitmap sourceBitmap, Bitmap maskBitmap, int maskColor,int colorType, boolean luminosity){
        // Types up to 2 use the blond chain, all others the brown chain.
        return this.blend(colorType <= 2 ? BlondColorize.BLOND_COLORIZE : BrownColorize.BROWN_COLORIZE, sourceBitmap, maskBitmap, maskColor, luminosity);
    }

    /**
     * @param sourceBitmap
     * @param maskColor
     * @param colorType
     * @param luminosity
     * @return recolored bitmap of whole image
     */
    public Bitmap overlayBlending(Bitmap sourceBitmap, int maskColor, int colorType, boolean luminosity){
        return this.blend(colorType <= 2 ? BlondColorize.BLOND_COLORIZE : BrownColorize.BROWN_COLORIZE, sourceBitmap, maskColor, luminosity);
    }

    /**
     * Blend operation on two bitmaps. Pixels with a transparent mask are copied unchanged.
     * @param function
     * @param sourceBitmap
     * @param maskBitmap
     * @param maskColor
     * @param luminosity
     * @return
     */
    public synchronized Bitmap blend(BlendFunction function, Bitmap sourceBitmap, Bitmap maskBitmap, int maskColor, boolean luminosity){
        Log.d(TAG, "Mask color: " + Integer.toHexString(maskColor));

        // Calls are synchronized because the buffers belong to the instance. The mask is read with
        // the source's width and height, so it must be at least that large, and both must fit the
        // constructor size.
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        sourceBitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        maskBitmap.getPixels(maskPixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < sourcePixels.length; i++) {
            // Unmasked pixels keep their original color and alpha; every blended pixel comes out
            // fully opaque.
            if(Color.alpha(maskPixels[i]) == 0) {
                targetPixels[i] = sourcePixels[i];
                continue;
            }

            // The mask color is the first operand and the photo pixel the second, so in overlay
            // the photo channel picks the branch.
            targetPixels[i] = Blend.apply(function, maskColor, luminosity ? ColorBlend.luminosity(sourcePixels[i]) : sourcePixels[i]);
        }
        return Bitmap.createBitmap(targetPixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Blend operation on one bitmaps and one color.
     * @param function
     * @param sourceBitmap
     * @param maskColor
     * @param luminosity
     * @return
     */
    public synchronized Bitmap blend(BlendFunction function, Bitmap sourceBitmap, int maskColor, boolean luminosity){
        Log.d(TAG, "Mask color: " + Integer.toHexString(maskColor));

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        sourceBitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        // Every pixel is blended, so the whole result is opaque.
        for (int i = 0; i < sourcePixels.length; i++) {
            targetPixels[i] = Blend.apply(function, maskColor, luminosity ? ColorBlend.luminosity(sourcePixels[i]) : sourcePixels[i]);
        }
        return Bitmap.createBitmap(targetPixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Generates a grey value from a RGB color using the mean of max and min value of RGB
     * @param a
     * @return grey value as RGB color
     */
    public static int luminosity(int a) {
        // Same integer mean of max and min as ColorBlend.luminosity: 10,200,90 gives 105.
        int r = Color.red(a);
        int g = Color.green(a);
        int b = Color.blue(a);

        int var_Min; //Min. value of RGB
        int var_Max;
        if ( r > g )
        {
            var_Min = g;
            var_Max = r;
        }
        else
        {
            var_Min = r;
            var_Max = g;
        }
        if ( b > var_Max ) var_Max = b;
        else if ( b < var_Min ) var_Min = b;

        int L =(var_Max + var_Min) / 2;
        return Color.argb(255, L, L ,L);
    }

    /**
     * Overlay followed by light hard light, lighten and darken steps
     */
    static class BlondColorize implements BlendFunction {
        public static final BlondColorize BLOND_COLORIZE = new BlondColorize();

        @Override
        public int blend(int a, int b) {    //a - photoFarbe wird reflektiert, b - mask Farbe (aber ein bisschen hellere Version)

            int res = Blend.overlay(a, b);

            // Each step moves 9% toward that step's result: a 100, b 200 gives 189 after overlay,
            // then 192 after hard light.
            res = Blend.alpha(Blend.hardLight(res, b), res, 0.09f);

            // Lighten and then darken each pull the channel 9% toward b.
            res = Blend.alpha(Blend.lighten(res, b), res, 0.09f);

            return Blend.alpha(Blend.darken(res, b), res, 0.09f);
        }
    }

    /**
     * Overlay followed by a light hard light step
     */
    static class BrownColorize implements BlendFunction {
        public static final BrownColorize BROWN_COLORIZE = new BrownColorize();

        @Override
        public int blend(int a, int b) {    //a - photoFarbe wird reflektiert, b - mask Farbe (aber ein bisschen hellere Version)

            int res = Blend.overlay(a, b);

            // Same first two steps as the blond chain, without lighten and darken.
            return Blend.alpha(Blend.hardLight(res, b), res, 0.09f);
        }
    }
}
