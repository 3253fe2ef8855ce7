package de.solnelix.farbberater.colorize;

import java.util.ArrayList;

/**
 * Composition of multiple color blend operations using alpha blend  
 *
 */

class Composite implements BlendFunction {

	/**
	 * Steps in insertion order; add wraps every function in AlphaBlendF.
	 */
	ArrayList<AlphaBlendF> functions = new ArrayList<>();
	
	/**
	 * @param f
	 * @return created composite
	 */
	public static Composite create(BlendFunction f) {
		final Composite res = new Composite();
		res.add(f);
		return res;
	}
	
	/**
	 * Adds a blend function to the composite
	 * @param f
	 * @return composite
	 */
	public Composite add(BlendFunction f) {
		functions.add(new AlphaBlendF( f, 1f));
		return this;
	}

	/**
	 * Adds a {@link BlendFunction} to the compositie with an opacity
	 * @param f function to be used for blend operation, results allow for blending with base color
	 * @param opacity to control the interpolation between base color and result of f
	 * @return composite
	 */
	public Composite add(BlendFunction f,float opacity) {
		functions.add(new AlphaBlendF( f, opacity));
		return this;
	}

	
	/* (non-Javadoc)
	 * @see de.solnelix.farbberater.colorize.BlendFunction#blend(int, int)
	 */
	@Override
	public int blend(int a, int b) {
		// With no steps, a is returned unchanged.
		int res = a;
		for(int i = 0; i < functions.size(); i++) {
			final AlphaBlendF f = functions.get(i); 
			// Each step's output becomes the next step's first operand while b stays fixed.
			res = Blend.alpha(f.blend(res, b), res, f.opacity);
		}
		return res;
	}

}
