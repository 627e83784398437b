package stroke;

/**
 * One recorded touch point. extra holds further floats per point (the stroke file keeps them after
 * x and y); pressure is not written to the file.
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
