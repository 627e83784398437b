/*
 * Samples quadratic Bezier curves at even arc-length spacing. solve walks the curve in short
 * chords and emits a point each time the running distance reaches the next multiple of step.
 * Callers must read points[0..pointCount) before the next solve, which overwrites them.
 */
package curve;

import android.graphics.PointF;

/**
 * Places points step apart along quadratic curves. The results are static and hold only the last
 * solve. data carries the last end point and the distance still to go to the next point, so a curve
 * that starts where the previous one ended keeps the spacing across the joint.
 */
public final class QuadCurveSolver {
	public static PointF[] points = new PointF[0];
	public static int pointCount;

	public float step = 5;
	public float[] data = { Float.NaN, Float.NaN, 0 };

	public final void solve(PointF start, PointF control, PointF end) {
		// A step below 1 is raised to 1, which bounds how many points one curve can produce.
		float step = Math.max(1, this.step);
		boolean joined = data[0] == start.x && data[1] == start.y;
		float next = joined ? data[2] : 0;
		pointCount = 0;
		float length = (float) (Math.hypot(control.x - start.x, control.y - start.y)
				+ Math.hypot(end.x - control.x, end.y - control.y));
		// One chord per unit of control-polygon length, which is never shorter than the curve
		// itself.
		int pieces = Math.max(1, (int) length);
		float px = start.x;
		float py = start.y;
		float dist = 0;
		// A fresh curve emits its start point; a joined curve instead carries on from the previous
		// gap.
		if (next == 0) {
			add(px, py);
			next = step;
		}
		for (int i = 1; i <= pieces; i++) {
			float t = (float) i / pieces;
			float u = 1 - t;
			float qx = u * u * start.x + 2 * u * t * control.x + t * t * end.x;
			float qy = u * u * start.y + 2 * u * t * control.y + t * t * end.y;
			float piece = (float) Math.hypot(qx - px, qy - py);
			// A long chord may hold several points; a zero-length chord adds none.
			while (piece > 0 && dist + piece >= next) {
				float f = (next - dist) / piece;
				add(px + (qx - px) * f, py + (qy - py) * f);
				next += step;
			}
			dist += piece;
			px = qx;
			py = qy;
		}
		data[0] = end.x;
		data[1] = end.y;
		// E.g. with step 5 from (0,0) via (5,0) to (10,0), points land at 0, 5 and 10. next is
		// then 15 and dist 10, so a joined curve places its first point 5 along.
		data[2] = next - dist;
	}

	public static void add(float x, float y) {
		if (pointCount == points.length) {
			// Grows to twice the size plus 64 and fills the new slots, so later adds reuse PointF
			// objects.
			PointF[] grown = new PointF[pointCount * 2 + 64];
			System.arraycopy(points, 0, grown, 0, pointCount);
			for (int i = pointCount; i < grown.length; i++) {
				grown[i] = new PointF();
			}
			points = grown;
		}
		points[pointCount++].set(x, y);
	}
}
