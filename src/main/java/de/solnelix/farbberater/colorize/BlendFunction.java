package de.solnelix.farbberater.colorize;

/**
* Function used for color blend operation of two channels or two RGB colors
*
*/
interface BlendFunction {
	/**
	* @param a first operand
	* @param b second operand
	* @return result of blend operation somewhere in between a and b
	*/
	public int blend(int a, int b);
}
