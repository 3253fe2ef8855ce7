/*
 * Holds x/y coordinates for up to five touch points, addressed by the finger index constants,
 * together with a rotation angle stored as whole degrees.
 */
package de.solnelix.farbberater.touch;

public class Fingers {
	public static final int SECOND_FINGER_END = 3;
	public static final int FIRST_FINGER_END = 2;
	public static final int SECOND_FINGER_START = 1;
	public static final int FIRST_FINGER_START = 0;
	private float[][] array;
	private int rotationDegree;

	public Fingers() {
		// Five rows of [x, y], so a finger index must be 0 to 4; any other index makes these
		// accessors throw ArrayIndexOutOfBoundsException.
		array = new float[5][2];
	}

	public void setCoordinate(int finger, float x, float y) {
		array[finger][0] = x;
		array[finger][1] = y;
	}

	public float getX(int finger) {
		return array[finger][0];
	}

	public float getY(int finger) {
		return array[finger][1];
	}

	public int getRotationDegree() {
		return rotationDegree;
	}

	public void setRotationDegree(int rotationDegree) {
		this.rotationDegree = rotationDegree;
	}
}
