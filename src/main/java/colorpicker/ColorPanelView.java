/*
 * Base view for the picker's colour scales. pickColor turns a touch into HSV, and setColor loads a
 * colour and moves the thumb. onDraw paints the scale through drawContent, then a border and a
 * round thumb. onSizeChanged rebuilds the rounded clip and border paths and scales stroke widths
 * by density, so all sizes are in dp. Subclasses override drawContent, updateThumb and pickColor
 * together to map a different channel or layout.
 */
package colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour scale with a thumb at the current colour. As it stands it is a horizontal bar of the
 * hsv channel hsvIndex (saturation or value) running 0..1; subclasses draw other scales.
 */
public class ColorPanelView extends View {
    /**
     * The current colour: hue in degrees, saturation and value in 0..1. Drawing and thumb position
     * are both derived from it.
     */
    public float[] hsv = new float[3];
    /**
     * Index into hsv of the channel the bar shows and edits; subclasses set it in their
     * constructors.
     */
    public int hsvIndex;
    /**
     * ARGB form of hsv, refreshed by setColor and used as the thumb's fill.
     */
    public int color;
    public int width;
    public int height;
    public float density;
    public float cornerRadius;
    public float thumbX;
    public float thumbY;
    public RectF panelRect = new RectF();
    public Path clipPath = new Path();
    public Path borderPath = new Path();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.DKGRAY);
    }

    /**
     * Caches the size and rebuilds everything that depends on it. The corner radius is 4 dp and
     * the border 1 dp, e.g. 12 px and 3 px at density 3.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        panelRect.set(0, 0, w, h);
        cornerRadius = 4 * density;
        clipPath.reset();
        clipPath.addRoundRect(panelRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The border traces the same rounded rectangle that the content is clipped to.
        borderPath.set(clipPath);
        strokePaint.setStrokeWidth(density);
        thumbPaint.setStrokeWidth(2 * density);
        buildHueBitmap(w, h);
        updateThumb();
    }

    public void buildHueBitmap(int bitmapWidth, int bitmapHeight) {
    }

    /**
     * Fills the bar with a gradient: the current colour with the channel at 0 on the left, and
     * with it at 1 on the right. The other two channels are kept, and the clones leave hsv itself
     * untouched.
     */
    public void drawContent(Canvas canvas) {
        float[] from = hsv.clone();
        float[] to = hsv.clone();
        from[hsvIndex] = 0;
        to[hsvIndex] = 1;
        paint.setShader(new LinearGradient(0, 0, width, 0, Color.HSVToColor(from),
                Color.HSVToColor(to), Shader.TileMode.CLAMP));
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawRect(panelRect, paint);
        canvas.restore();
    }

    /**
     * Draws the thumb twice with one paint, a filled 6 dp circle in the current colour and then a
     * white 2 dp ring, so it shows on any background.
     */
    @Override
    public void onDraw(Canvas canvas) {
        drawContent(canvas);
        canvas.drawPath(borderPath, strokePaint);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(color);
        canvas.drawCircle(thumbX, thumbY, 6 * density, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, thumbY, 6 * density, thumbPaint);
    }

    /**
     * Places the thumb along x in proportion to the channel, e.g. 0.5 lands at mid-width, and
     * centres it vertically.
     */
    public void updateThumb() {
        thumbX = width * hsv[hsvIndex];
        thumbY = height * 0.5F;
    }

    /**
     * Sets this view's channel from the touch's x and copies the whole colour to outHsv.
     */
    public void pickColor(float x, float y, float[] outHsv) {
        // Clamps x/width to 0..1, so a touch dragged past either end pins the channel at that end.
        hsv[hsvIndex] = Math.max(0F, Math.min(1F, x / width));
        System.arraycopy(hsv, 0, outHsv, 0, 3);
    }

    public void setColor(int color) {
        // Converts ARGB to HSV and delegates, so any alpha in color is dropped.
        float[] colorHsv = new float[3];
        Color.colorToHSV(color, colorHsv);
        setColor(colorHsv);
    }

    public void setColor(float[] color) {
        // Copies the first three entries, so color needs at least three; the caller's array itself
        // is not kept.
        System.arraycopy(color, 0, hsv, 0, 3);
        this.color = Color.HSVToColor(hsv);
        updateThumb();
        invalidate();
    }

    public void setScaleDensity(float density) {
        this.density = density;
    }
}
