/*
 * Stamps a textured pattern along a quadratic curve. At each curve point it fills a tile-sized
 * area with a repeating bitmap shader, masks it with a pattern tile so only the tile's shape
 * remains, and copies the result onto the target canvas. setSource must supply a PatternManager
 * before applyPaint runs; applyPaint then sizes the tile and spacing from the width, installs the
 * shader, and loads or reuses the mask tile. The scratch bitmap and canvas are static, so all
 * instances share them.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.util.TypedValue;

import java.io.InputStream;

import app.pattern.PatternManager;
import curve.QuadCurveSolver;
import stroke.FloatPoint;

public final class TileTextureBrush extends Brush
{
    public final String tag = "Tile Texture Brush";
    public  RectF bounds;
    public final PointF controlPoint;
    public final Paint paint;
    public final Path path;
    public final PointF endPoint;
    public final Rect tileRect;
    public final Paint bitmapPaint;
    public final PorterDuffXfermode clearMode;
    public final PorterDuffXfermode dstInMode;
    public final PointF startPoint;
    /**
     * This scratch surface for one stamp is shared by every instance and is recreated in
     * applyPaint whenever its width differs from the brush width.
     */
    public static Canvas sharedCanvas;
    public static Bitmap sharedBitmap;
    public Bitmap tileBitmap;
    public Bitmap shaderBitmap;
 
    @Override
    public final void applyPaint()
    {
        // The width is truncated to whole pixels; width 50 gives spacing 15 and a 50 by 50 tile,
        // so stamps overlap along the curve.
        width = (int)width;
        spacing = (int)(width * 0.3);
        tileWidth = (int)width;
        tileHeight = (int)width;
        BitmapShader shader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        strokePaint.setShader(shader);
        // Reseeding with the stored seed restarts rng's sequence on each paint refresh.
        rng.setSeed(seed);
        if(sharedBitmap == null || sharedBitmap.isRecycled() || sharedBitmap.getWidth() != width)
        {
            sharedBitmap = Bitmap.createBitmap((int)width, (int)width, Bitmap.Config.ARGB_8888);
            sharedCanvas = new Canvas(sharedBitmap);
        }
        // reuse the cached tile when it still has the current size, else load and scale it again
        PatternManager manager = patternManager;
        int size = (int)width;
        Bitmap cached = manager.tileCache;
        Bitmap tile;
        // The manager's cached tile is reused only if it still exists and was scaled to this same
        // size; otherwise the raw resource is decoded and scaled, and a failed load leaves
        // tileBitmap null.
        if(cached != null && !cached.isRecycled() && size == manager.tileCacheSize)
        {
            tile = manager.tileCache;
        }
        else
        {
            TypedValue value = new TypedValue();
            try (InputStream stream = manager.context.getResources()
                        .openRawResource(com.daltalor.colorbook.princess.R.raw.tile_pattern, value)) {
                if(stream != null)
                {
                    // The tile is scaled with filtering, and the result and its size are stored on
                    // the manager for later calls.
                    tile = manager.tileCache = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(stream), size, size, true);
                    manager.tileCacheSize = size;
                }
                else
                {
                    tile = null;
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                tile = null;
            }
        }
        tileBitmap = tile;
    }

    @Override
    public final float[] getState()
    {
        return null;
    }

    @Override
    public final void setState(float[] values)
    {

    }

    @Override
    public final void updatePaint()
    {
        applyPaint();
    }

    @Override
    public final Rect drawTiles(Canvas canvas, FloatPoint start, FloatPoint control, FloatPoint end)
    {
        Rect stampRect = tileRect;
        try {
            startPoint.set(start.x, start.y);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        } catch (Error error) { 
            error.printStackTrace();
            return null;
        }
        PointF controlp = controlPoint;
        try {
            controlp.set(control.x, control.y);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        } catch (Error error) {
            error.printStackTrace();
            return null;
        }
        PointF endp = endPoint;
        try {
            endp.set(end.x, end.y);

        if(quadSolver == null) {
            Log.e(tag, "no quad tool ");
            quadSolver = new QuadCurveSolver();
        }
        // The spacing becomes the solver's step, so the width also controls how densely points are
        // placed.
        quadSolver.step = spacing;

        quadSolver.solve(startPoint, controlp, endp);
        // The count and the points are static fields of the solver, read right after solve.
        int pointCount = QuadCurveSolver.pointCount;

        PointF[] points = QuadCurveSolver.points;
        Rect dirty = dirtyRect;
        dirty.setEmpty();

            // mask the pattern tile with the brush shape, then stamp it at each curve point
            for (int i = 0; i < pointCount; i++) {
                stampRect.set(0, 0, tileWidth, tileHeight);
                // The tile is centered on the curve point; point (100,80) with a 50-pixel tile
                // gives left 75 and top 55.
                int tileLeft = (int) (points[i].x - tileWidth / 2);
                int tileTop = (int) (points[i].y - tileHeight / 2);
                int offsetX = -tileWidth / 2;
                int offsetY = -tileHeight / 2;

                sharedCanvas.save();

                // This clears the tile-sized area at the bitmap's origin before the translate,
                // which removes the previous stamp.
                clearTile(sharedCanvas, stampRect);
                // After the translate, canvas coordinates map onto the scratch bitmap, so the
                // shader fill is sampled at the stamp's real position and the pattern lines up
                // across stamps.
                sharedCanvas.translate(-tileLeft, -tileTop);
                stampRect.offsetTo(tileLeft, tileTop);

                sharedCanvas.drawRect(stampRect, strokePaint);

                Paint maskPaint = bitmapPaint;

                // DST_IN keeps the filled pattern only where the tile bitmap is opaque, so the
                // tile acts as a mask.
                maskPaint.setXfermode(dstInMode);

                sharedCanvas.drawBitmap(tileBitmap, tileLeft, tileTop, maskPaint);

                sharedCanvas.restore();
                canvas.save();
                // The masked stamp is copied to the target at the same spot it was prepared for.
                canvas.drawBitmap(sharedBitmap, tileLeft, tileTop, null);
                canvas.restore();
                // stampRect now holds the stamp's canvas position, so the union covers every stamp.
                dirty.union(stampRect);
            }
            return dirty;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        } catch (Error error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * The style id also selects which tile setSource loads, and the pattern manager stays null
     * until setSource runs.
     */
    public TileTextureBrush(int style) 
    {
        path = new Path();
        paint = new Paint();
        bounds = new RectF();
        clearMode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR);
        dstInMode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN);
        bitmapPaint = new Paint();
        startPoint = new PointF();
        controlPoint = new PointF();
        endPoint = new PointF();
        tileRect = new Rect();
        styleId = style;
        patternManager = null;
        width = 50F;
        dynamicWidth = false;
        orientedStroke = false;
        tracksTouch = false;
        // The seed is fixed per instance from the clock, so each paint refresh replays the same
        // random sequence.
        seed = System.currentTimeMillis();
        maxWidth = 100F;
        minWidth = 60F;
    }

    @Override
    public final void setSource(PatternManager manager)
    {
        patternManager = manager;
        if(patternManager != null)
        {
            shaderBitmap = patternManager.loadTile(styleId);
        }
    }

    @Override
    public final void release()
    {
        // This drops only the shader bitmap reference; the shared scratch bitmap and the manager's
        // tile cache remain.
        shaderBitmap = null;
    }

    public final void clearTile(Canvas canvas, Rect rect)
    {
        try {
            paint.setColor(0xffffff); // color is disregarded
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(clearMode);
            bounds = new RectF();
            bounds.set(rect);
        } catch(NullPointerException e) {
            return;
        }

        try {
            path.reset();
            path.addRect(bounds, Path.Direction.CW);
            // Painting with CLEAR makes the covered pixels transparent, whatever the paint color.
            canvas.drawPath(path, paint);
        } catch(NullPointerException e) {}
    }

    /**
     * This is empty, so movement alone draws nothing through this brush.
     */
    @Override
    public final void onMove(float x, float y) {}

}
