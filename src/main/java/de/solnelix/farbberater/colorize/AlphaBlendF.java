package de.solnelix.farbberater.colorize;

/**
 * Convenience class to linear blend result of {@link BlendFunction} with the first argument
 * 
 *
 * @see Composite
 */
class AlphaBlendF implements BlendFunction {
	public BlendFunction function;
	public float opacity;
	
	/**
	 * @param function
	 * @param opacity used to linear interpolate resulting blend operation with the first color operand
	 * @see Composite
	 */
	public AlphaBlendF(BlendFunction function, float opacity) {
		this.function = function;
		this.opacity = opacity;
		
	}
	
	@Override
	public int blend(int a, int b) {
		// Result is f(a, b) weighted by opacity plus a weighted by the rest; opacity 1 returns f's
		// result, 0 returns a.
		return Blend.alpha(function,  a,  b, opacity);
	}

}
