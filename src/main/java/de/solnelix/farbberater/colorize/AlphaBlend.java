package de.solnelix.farbberater.colorize;

/**
 * Represents an alpha blending step: linear interpolation between both arguments with a fixed opacity
 *  
 */
class AlphaBlend implements BlendFunction {
	float opacity;
	
	/**
	 * @param opacity of blending step
	 */
	public AlphaBlend(float opacity) {
		this.opacity = opacity;
		
	}
	
	/* (non-Javadoc)
	 * @see de.solnelix.farbberater.colorize.BlendFunction#blend(int, int)
	 */
	@Override
	public int blend(int a, int b) {
		// Weights a by opacity and b by the rest: opacity 0.25, a 200, b 100 gives 125.
		return Blend.alpha(a, b, opacity);
	}

}
