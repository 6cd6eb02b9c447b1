/*
 * Holds a segment's transform as six strings plus visibility flags and opacity, and builds a 3x3
 * matrix from those strings on the first getMatrix call.
 */
package content.model;

public class Segment {
	public int index;
	public float[] matrix;
	public String scaleX = "";
	public String skewY = "";
	public String skewX = "";
	public String scaleY = "";
	public String translateX = "";
	public String translateY = "";
	public boolean locked;
	public boolean hidden;
	public double opacity = 0.0;
	public boolean visible = true;
	public synchronized void setTransform(String a, String b, String c,
			String d, String e, String f) {
		scaleX = a;
		skewY = b;
		skewX = c;
		scaleY = d;
		translateX = e;
		translateY = f;
	}
	public float[] getMatrix() {
		// The matrix is cached, so setTransform after the first getMatrix call does not change it.
		if(matrix == null) {
			matrix = new float[9];
			// Row-major layout: scaleX, skewX, translateX; skewY, scaleY, translateY; 0, 0, 1. An
			// empty string becomes 0, so an unset scale gives 0, not 1; non-numeric text throws
			// NumberFormatException.
			matrix[0] = scaleX.equals("") ? 0 : Float.valueOf(scaleX);
			matrix[1] = skewX.equals("") ? 0 : Float.valueOf(skewX);
			matrix[2] = translateX.equals("") ? 0 : Float.valueOf(translateX);
			matrix[3] = skewY.equals("") ? 0 : Float.valueOf(skewY);
			matrix[4] = scaleY.equals("") ? 0 : Float.valueOf(scaleY);
			matrix[5] = translateY.equals("") ? 0 : Float.valueOf(translateY);
			matrix[6] = 0;
			matrix[7] = 0;
			matrix[8] = 1;
		}
		return matrix;
	}
}
