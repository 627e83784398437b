/*
 * A mutable point value; the no-argument constructor leaves x, y and pressure at zero and extra
 * null, for the caller to fill in.
 */
package stroke;

/**
 * One recorded touch point. extra holds the brush's state at the point (Brush.getState), which a
 * replay hands back (the stroke file keeps it after x and y); pressure is not written to the file.
 */
public class FloatPoint {
	public float x;
	public float y;
	public float pressure;
	public float[] extra;

	public FloatPoint() {
	}

	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
