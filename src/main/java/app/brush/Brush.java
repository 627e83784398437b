/*
 * Defines the common brush. create maps a style id to a subclass and hands it the shared patterns.
 * The setters change width, colour and canvas size and end in updatePaint, which by default
 * rebuilds strokePaint through applyPaint and prepare. Drawing a piece resets dirtyRect, builds a
 * quadratic path, draws it and grows dirtyRect by the path bounds plus padding. When mirrorMode is
 * not 1, it draws again through each mirror matrix and adds the mapped bounds. Subclasses override
 * applyPaint, drawTiles or drawStroke and keep dirtyRect covering what they paint.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.pattern.PatternManager;
import cache.BitmapCache;
import curve.QuadCurveSolver;
import stroke.FloatPoint;
import stroke.Stroke;

import java.util.ArrayList;
import java.util.Random;

/**
 * Base of the brushes. A stroke hands each smoothed piece of its curve to drawTiles; by default the
 * piece becomes a path drawn with strokePaint (a round stroke of width and color). Drawing reports
 * the touched area in dirtyRect.
 */
public abstract class Brush
{
    /**
     * The patterns every new brush takes its masks and tiles from; the painter's engine sets it.
     */
    public static PatternManager sharedPatterns;

    public int styleId;
    public float width = 5F;
    public float minWidth = 1F;
    public float maxWidth = 100F;
    public int color = 0xff000000;
    public int alpha = 255;
    public boolean hasAlpha;
    public int flow = 255;
    public float pressure = 255;
    public int maxPressure = 255;
    public boolean showOpacity;
    public boolean showFlow;
    public int blendMode;
    public boolean dynamicWidth;
    public boolean colorFromCache;
    public boolean softEdge;
    public boolean orientedStroke;
    public boolean tracksTouch = true;
    public boolean randomWalk;
    public boolean fullRedraw;
    public int stateSize;
    public int repeatCount;
    public int samples = 1;
    public int spacing;
    public long seed;
    public int tileWidth;
    public int tileHeight;
    public float scale = 1F;
    public int canvasWidth;
    public int canvasHeight;
    public int mirrorMode = 1;
    public Matrix[] mirrorMatrices = new Matrix[0];
    public final Paint strokePaint = new Paint();
    public final Rect dirtyRect = new Rect();
    /**
     * pathBounds and pieceRect are scratch rectangles reused by every bounds step, so only
     * finishMirror allocates while drawing.
     */
    public final RectF pathBounds = new RectF();
    public final Rect pieceRect = new Rect();
    public final Path piece = new Path();
    public Random rng = new Random();
    public BitmapCache bitmapCache;
    public PatternManager patternManager;
    public QuadCurveSolver quadSolver;
    public ArrayList<Stroke> strokes = new ArrayList<Stroke>();

    /**
     * The checks run in order, so the single ids 0x105 (261) and 0x109 (265) are taken before the
     * 256..511 range reaches SketchBrush. Both 129 and 130 go to NeonBrush, and an id matching
     * nothing becomes a StampBrush.
     */
    public static Brush create(int style)
    {
        Brush b;
        if (style == 112)
        {
            b = new EraserBrush();
        }
        else if (style == 53)
        {
            b = new GlowBrush(53);
        }
        else if (style == 55)
        {
            b = new AlphaPulseBrush();
        }
        else if (style == 80)
        {
            b = new BlurStrokeBrush();
        }
        else if (style == 81)
        {
            b = new WobbleBrush();
        }
        else if (style == 40)
        {
            b = new SweepGradientBrush();
        }
        else if (style == 50)
        {
            b = new DotBrush();
        }
        else if (style == 0x105)
        {
            b = new OrientedRectBrush();
        }
        else if (style == 0x109)
        {
            b = new FilledRectBrush();
        }
        else if (style >= 256 && style <= 511)
        {
            b = new SketchBrush(style);
        }
        else if (style == 129 || style == 130)
        {
            b = new NeonBrush(style);
        }
        else if (style == 39)
        {
            b = new RainbowBrush();
        }
        else if (style == 51)
        {
            b = new ShapeBrush();
        }
        else if (style == 96)
        {
            b = new EmbossBrush();
        }
        else if (style == 41)
        {
            b = new PenInkBrush();
        }
        else if (style == 64)
        {
            b = new SketchLineBrush();
        }
        else if (style >= 2000 && style <= 3000)
        {
            b = new TileTextureBrush(style);
        }
        else
        {
            // A PatternManager style stamps its mask; any other id draws a plain round stroke
            b = new StampBrush(style);
        }
        // Every brush gets the shared manager. StampBrush overrides setSource to load its mask
        // from it, so a null sharedPatterns leaves a StampBrush without a mask.
        b.setSource(sharedPatterns);
        return b;
    }

    public float[] getState()
    {
        // The default is null, meaning the brush has no state to save.
        return null;
    }

    public void setState(float[] values)
    {
    }

    /**
     * Sets the paint up for a round stroke of the current width and colour.
     */
    public void prepare()
    {
        // reset drops any shader, path effect or xfermode set earlier, so each prepare starts from
        // defaults.
        strokePaint.reset();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(width);
        strokePaint.setColor(color);
    }

    public void updatePaint()
    {
        // Every setter below funnels through here; subclasses change the paint by overriding
        // applyPaint.
        applyPaint();
    }

    public void applyPaint()
    {
        prepare();
    }

    public void jitter()
    {
    }

    public void onMove(float x, float y)
    {
    }

    public void release()
    {
    }

    public void setSource(PatternManager manager)
    {
        patternManager = manager;
    }

    public final void setFilterCache(BitmapCache cache)
    {
        bitmapCache = cache;
    }

    public final void setSolver(QuadCurveSolver solver)
    {
        quadSolver = solver;
    }

    public final void setSamples(int n)
    {
        samples = n;
    }

    public final void setup(float scale, int w, int h)
    {
        this.scale = scale;
        canvasWidth = w;
        canvasHeight = h;
        updatePaint();
    }

    public final void setWidth(float w)
    {
        // The width is clamped before the paint is rebuilt, so strokePaint never gets a width
        // outside minWidth..maxWidth.
        width = clampWidth(w);
        updatePaint();
    }

    public final void setColor(int c)
    {
        color = c;
        updatePaint();
    }

    public final int getColor()
    {
        return color;
    }

    public final void setPressure(float p)
    {
        // This only stores the value; unlike the width and colour setters, it does not rebuild the
        // paint.
        pressure = p;
    }

    public final void setDensity(float density)
    {
        // This overwrites scale without rebuilding the paint, unlike setup.
        scale = density;
    }

    public final void setStampSize(int w, int h)
    {
        tileWidth = w;
        tileHeight = h;
    }

    public final float clampWidth(float w)
    {
        // The width is clamped to the closed range minWidth..maxWidth. With the defaults 1..100,
        // 0.5 becomes 1 and 150 becomes 100.
        return Math.max(minWidth, Math.min(maxWidth, w));
    }

    /**
     * Draws one piece of the smoothed curve, from start bending towards control to end.
     */
    public Rect drawTiles(Canvas canvas, FloatPoint start, FloatPoint control, FloatPoint end)
    {
        // dirtyRect is cleared per piece, so the returned rectangle covers only this piece.
        dirtyRect.setEmpty();
        piece.reset();
        piece.moveTo(start.x, start.y);
        piece.quadTo(control.x, control.y, end.x, end.y);
        return drawStroke(canvas, piece);
    }

    public Rect drawStroke(Canvas canvas, Path path)
    {
        canvas.drawPath(path, strokePaint);
        // The pad of half the width plus 2 covers the round caps and anti-aliasing; a width of 10
        // pads each side by 7.
        expandBounds(path, width / 2 + 2F);
        // mirrorMode 1 means no mirroring. Any other value redraws through every matrix in
        // mirrorMatrices, which starts empty.
        if (mirrorMode != 1)
        {
            for (Matrix m : mirrorMatrices)
            {
                // save and restore keep each matrix from compounding onto the next.
                canvas.save();
                canvas.concat(m);
                canvas.drawPath(path, strokePaint);
                canvas.restore();
            }
            // This is called once after all mirrored draws, so each mapped copy of the bounds is
            // added once.
            finishMirror();
        }
        return dirtyRect;
    }

    /**
     * Adds the path's bounds, grown by pad on every side, to dirtyRect.
     */
    public final void expandBounds(Path path, float pad)
    {
        // The bounds are grown outward by pad, and roundOut rounds outward so partly covered
        // pixels stay inside.
        path.computeBounds(pathBounds, true);
        pathBounds.inset(-pad, -pad);
        pathBounds.roundOut(pieceRect);
        dirtyRect.union(pieceRect);
    }

    public final void expandBounds(Path path)
    {
        // The one-pixel pad is what ShapeBrush uses for its filled shapes.
        expandBounds(path, 1F);
    }

    /**
     * Adds the mirrored copies of dirtyRect.
     */
    public final void finishMirror()
    {
        // The unmirrored rectangle is copied first because dirtyRect grows inside the loop;
        // mapping the grown one would add copies of copies.
        pathBounds.set(dirtyRect);
        for (Matrix m : mirrorMatrices)
        {
            RectF mirrored = new RectF(pathBounds);
            m.mapRect(mirrored);
            mirrored.roundOut(pieceRect);
            dirtyRect.union(pieceRect);
        }
    }
}
