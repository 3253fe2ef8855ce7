package de.solnelix.farbberater.colorize;

import android.graphics.Color;

/**
 * Color blending operations
 *
 */
class Blend {
	
	public final static BlendFunction OVERLAY =
	new BlendFunction() {
		@Override
		public int blend(int a, int b) {
			return Blend.overlay(a, b);
		}
	};
	
	public final static BlendFunction HARD_LIGHT = new BlendFunction() { 
		@Override
		public int blend(int a, int b) {
			return Blend.hardLight(a, b);
		}
	};

	public final static BlendFunction LIGHTEN = new BlendFunction() { 
		@Override
		public int blend(int a, int b) {
			return Blend.lighten(a, b);
		}
	};

	public final static BlendFunction DARKEN = new BlendFunction() { 
		@Override
		public int blend(int a, int b) {
			return Blend.darken(a, b);
		}
	};

	/**
	 * Color overlay
	 * @param a color
	 * @param b opacity (darkness of b determines opacity)
	 * @return
	 */
	public static int overlay( int a, int b )
	{
		// Channels are 0..255 and b picks the branch; integer division truncates: a 200, b 100
		// gives 156; a 100, b 200 gives 189.
		return (b <  ( 128 ) ? 
					( 2 * a * b / 255 ) : 
					( 255 - 2 * ( 255 - a ) * ( 255 - b ) / 255 ) ) ;
	}
	
	/**
	 * overlay with reversed opacity calculation
	 * @param a color
	 * @param b opacity (darkness of b determines opacity)
	 * @return
	 */
	public static int hardLight(int a, int b) {
		// Swapping the operands lets a pick the overlay branch instead of b.
		return overlay(b, a);
	}
		
	/**
	 * @param a
	 * @param b
	 * @return lighter value of a and b, used to ensure that lighter values are preserved 
	 */
	public static int lighten(int a, int b) {
		return (a <= b) ? b : a;
	}

	/**
	 * @param a
	 * @param b
	 * @return darker value of a and b, used to ensure that darker values are preserved 
	 */
	public static int darken(int a, int b) {
		return (a >= b) ? b : a;
	}
	
	/**
	 * Linear interpolation between a and b
	 * @param a
	 * @param b
	 * @param opacity weight of a
	 * @return
	 */
	public static int alpha(int a, int b, float opacity) {
		// No clamping and the cast truncates, so an opacity outside 0..1 can leave the a..b range.
		return (int)(a * opacity + (1.0f - opacity)*b);
	}

	
	/**
	 * Method that applies a {@link BlendFunction} and uses the result for a linear interpolation with the base color
	 * @param f
	 * @param a base color
	 * @param b overlay color
	 * @param opacity
	 * @return
	 */
	public static int alpha(BlendFunction f, int a, int b, float opacity) {
		final int c = f.blend(a, b);
		// The base color a is the second operand, so opacity 1 gives f's result and 0 leaves a
		// unchanged.
		return alpha(c, a, opacity);
	}

	/**
	 * Applies the blend function channel by channel; the result is fully opaque
	 * @param f
	 * @param a
	 * @param b
	 * @return
	 */
	public static int apply(BlendFunction f, int a, int b) {
        // Alpha of both inputs is ignored; the blend function only ever sees single 0..255
        // channels.
        return Color.argb(255,  f.blend(Color.red(a), Color.red(b)), 
        	   f.blend(Color.green(a), Color.green(b)),
        	   f.blend(Color.blue(a), Color.blue(b)));

    }

	
}
