/*
 * Checks that QuadCurveSolver places points step apart along straight quadratics and carries the
 * leftover distance into the next solve; results come back in static fields that each call
 * overwrites.
 */
package curve;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QuadCurveSolverTest {
	@Test
	public void pointsFallStepApartAcrossJoinedCurves() {
		QuadCurveSolver solver = new QuadCurveSolver();
		solver.step = 10;
		solver.solve(new PointF(0, 0), new PointF(25, 0), new PointF(45, 0));
		assertEquals(5, QuadCurveSolver.pointCount);
		// A curve 45 long at step 10 yields 0 to 40 and leaves 5 units, which the next curve uses
		// up first.
		assertEquals(40, QuadCurveSolver.points[4].x, 0.5f);
		// the next curve starts where this one ended, so its first point is 10 past the last one
		solver.solve(new PointF(45, 0), new PointF(50, 0), new PointF(60, 0));
		assertEquals(2, QuadCurveSolver.pointCount);
		assertEquals(50, QuadCurveSolver.points[0].x, 0.5f);
		assertEquals(60, QuadCurveSolver.points[1].x, 0.5f);
	}
}
