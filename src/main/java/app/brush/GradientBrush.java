/*
 * Gives shader-based brushes a shader slot, a colour hook that returns the brush colour, and a
 * width jitter helper. Subclasses set shader and call rebuildShader to put it on strokePaint.
 */
package app.brush;

import android.graphics.Paint;
import android.graphics.Shader;

import java.util.Random;

/**
 * Base of the brushes whose paint carries a colour gradient (shader).
 */
public abstract class GradientBrush extends Brush
{
    public Shader shader;

    public abstract void applyShader(Paint p, Random random);

    public int nextColor()
    {
        return color;
    }

    /**
     * Steps value by -1, 0 or 1 and keeps it within the brush's width range.
     */
    public final float jitterValue(float value, Random random)
    {
        // nextInt(3) gives 0..2, so the step is -1, 0 or +1 before clamping; a value of 1 with a
        // draw of 0 gives 0, which clamps back to 1.
        return clampWidth(value + random.nextInt(3) - 1);
    }

    public void rebuildShader()
    {
        strokePaint.setShader(shader);
    }
}
