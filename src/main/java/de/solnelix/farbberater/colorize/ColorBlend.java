package de.solnelix.farbberater.colorize;

import android.graphics.Color;

/**
 * HSL conversions and grey values for 0..255 RGB channels; H, S and L run from 0 to 1.
 */
class ColorBlend {
    /**
     * Shared scratch arrays for luminosity(int, int); each call overwrites them.
     */
    static float [] tmpFloat = new float[3];
    static float [] tmpFloat2 = new float[3];
    static int [] tmpInt = new int[4];

    /**
     *
     * @param targetRGB
     * @param sourceRGB
     * @return combination of lightness of target and hue / saturation of source
     */
    public static int luminosity(int targetRGB, int sourceRGB) {
        RGBtoHSL(Color.red(targetRGB), Color.green(targetRGB), Color.blue(targetRGB), tmpFloat);
        RGBtoHSL(Color.red(sourceRGB), Color.green(sourceRGB), Color.blue(sourceRGB), tmpFloat2);

        // Hue and saturation come from the source, lightness from the target.
        HSLtoRGB(tmpFloat2[0], tmpFloat2[1], tmpFloat[2], tmpInt);
        // Alphas add up and cap at 255: 128 and 200 give 255.
        tmpInt[3] = Math.min(255, Color.alpha(targetRGB) + Color.alpha(sourceRGB));
        return Color.argb(tmpInt[3], tmpInt[0], tmpInt[1], tmpInt[2]);
    }

    /**
     * Convert RGB color to HSLcolor.
     *
     * @param r the red color value
     * @param g the green color value
     * @param b the blue color value
     * @param hsl HSL to use as output
     */
    public static void RGBtoHSL(int r, int g, int b, float[] hsl)
    {
        float H, S, L;
        float var_R = ( r / 255f );                     //Where RGB values = 0 ÷ 255
        float var_G = ( g / 255f );
        float var_B = ( b / 255f );

        float var_Min; //Min. value of RGB
        float var_Max; //Max. value of RGB
        if ( var_R > var_G )
        {
            var_Min = var_G;
            var_Max = var_R;
        }
        else
        {
            var_Min = var_R;
            var_Max = var_G;
        }

        if ( var_B > var_Max ) var_Max = var_B;
        if ( var_B < var_Min ) var_Min = var_B;


        float del_Max = var_Max - var_Min; //Delta RGB value

        L = ( var_Max + var_Min ) / 2f;

        // A channel spread up to 2 of 255 (0.0078) counts as grey; a spread of 3 (0.0118) does
        // not.
        if ( del_Max - 0.01f <= 0 )                     //This is a gray, no chroma...
        {
            H = 0;                                //HSL results = 0 ÷ 1
            S = 0;
        }
        else                                    //Chromatic data...
        {
            if ( L < 0.5 )
                S = del_Max / ( var_Max + var_Min );
            else
                S = del_Max / ( 2 - var_Max - var_Min );

            float del_R = ((( var_Max - var_R ) / 6f ) + ( del_Max / 2 )) / del_Max ;
            float del_G = ((( var_Max - var_G ) / 6f ) + ( del_Max / 2 )) / del_Max ;
            float del_B = ((( var_Max - var_B ) / 6f ) + ( del_Max / 2 )) / del_Max ;

            // Pure red 255,0,0 gives max 1, L 0.5, S 1 and H 0.
            if      ( var_R == var_Max ) H = del_B - del_G;
            else if ( var_G == var_Max ) H = ( 1f / 3f ) + del_R - del_B;
            else                         H = ( 2f / 3f ) + del_G - del_R;

            // Keeps H within 0..1.
            if ( H < 0 ) H += 1;
            if ( H > 1 ) H -= 1;
        }

        hsl[0] = H;
        hsl[1] = S;
        hsl[2] = L;
    }

    /**
     * Convert HSL color to RGB.
     * @param h the hue color value
     * @param s the saturation color value
     * @param l the lightness color value
     * @param dest the destination values as rgb vector
     */
    public static void HSLtoRGB(float h, float s, float l, int [] dest) {
        int R, G, B;
        float var_1, var_2;
        // Saturation up to 0.01 is drawn as grey; the cast truncates, so l 0.5 gives 127.
        if ( s -0.01f <= 0 ) {                       //HSL from 0 to 1
            R = (int) ( l * 255 );                      //RGB results from 0 to 255
            G = (int) ( l * 255 );
            B = (int) ( l * 255 );
        } else {
            if ( l < 0.5 ) var_2 = l * ( 1 + s );
            else var_2 = ( l + s ) - ( s * l );

            var_1 = 2 * l - var_2;

            // Red samples the hue one third ahead and blue one third behind; hue2RGB wraps them
            // back into 0..1.
            R = (int) (255 * hue2RGB( var_1, var_2, h + ( 1f / 3f ) ));
            G = (int) (255 * hue2RGB( var_1, var_2, h ));
            B = (int) (255 * hue2RGB( var_1, var_2, h - ( 1f / 3f ) ));
        }
        // dest needs at least three slots; any fourth slot is left untouched.
        dest[0] = R;
        dest[1] = G;
        dest[2] = B;
    }

    private static float hue2RGB(float v1, float v2, float vH) {
        // One wrap is enough because callers shift h by at most one third.
        if ( vH < 0 ) vH += 1;
        if ( vH > 1 ) vH -= 1;
        if ( ( 6 * vH ) < 1 ) return ( v1 + ( v2 - v1 ) * 6 * vH );
        if ( ( 2 * vH ) < 1 ) return ( v2 );
        if ( ( 3 * vH ) < 2 ) return ( v1 + ( v2 - v1 ) * ( ( 2f / 3f ) - vH ) * 6 );
        return ( v1 );
    }

    public static int luminosity(int sourceRGB) {

        int r = Color.red(sourceRGB);
        int g = Color.green(sourceRGB);
        int b = Color.blue(sourceRGB);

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
        if ( b > var_Max ){
            var_Max = b;
        } else if ( b < var_Min ){
            var_Min = b;
        }
        // Integer mean of max and min: 200,100,50 gives grey 125 with full alpha.
        int L = ( var_Max + var_Min ) / 2;
        return Color.argb(255, L, L, L);
    }

    public static int avg(int sourceRGB) {
    	// Plain channel mean that keeps the source alpha: 200,100,50 gives 116.
    	int s = (Color.red(sourceRGB) + Color.blue(sourceRGB) + Color.green(sourceRGB)) / 3;
        return Color.argb(Color.alpha(sourceRGB), s, s ,s);
    }


}
