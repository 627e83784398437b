/*
 * Renders a PaintEngine's bitmap onto a SurfaceView and turns touch input into painting strokes,
 * pinch zoom and a colour-picker cursor. handleTouch converts raw screen coordinates to view
 * coordinates, then dispatches on interactionMode. In drawing mode, points are mapped through
 * inverseMatrix into painting space and fed to the engine's touchAt, touchMove and touchUp, and
 * the rectangles those return go to redrawRegion. In pinch mode drawMatrix is scaled and
 * translated, and in picker mode updateCursor samples a pixel and drawOverlay repaints the cursor
 * area. drawMatrix and inverseMatrix are shared by all these paths, and every surface draw locks
 * the canvas while synchronized on surfaceHolder.
 */
package com.daltalor.studio.paintorcore.paintor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.daltalor.colorbook.princess.R;

import engine.PaintEngine;

/**
 * Registers itself as its own surface callback. setPainting and setPaintViewCallback should be
 * called before input arrives, because the touch paths use painting directly and cast
 * paintViewCallback to Paintor.
 */
public class PaintView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so setTouchTolerance on any instance changes the threshold isNearLastPoint uses for
     * every PaintView.
     */
    public static float touchTolerance = 2F;
    public PaintViewCallback paintViewCallback;
    public PaintEngine painting;
    public final String logTag = "PaintView";
    public int state;
    public final boolean pinchEnabled = true;
    public final float maxScale = 7F;
    public final float minScale = 0.4F;
    public float defaultScale;
    public float scale = 1F;
    public final float zoomThreshold = 0.2F;
    // 193: touch started, 194: pinch, 195: stroke in progress
    public int gestureState;
    public long gestureStartTime;
    /**
     * Milliseconds after ACTION_DOWN during which move points are only buffered, and during which
     * a second finger still turns the gesture into a pinch.
     */
    public final long longPressTimeout = 40L;
    public float previousPinchDistance;
    public float currentPinchDistance;
    public PointF lastMidpoint = new PointF();
    public PointF currentMidpoint = new PointF();
    public float pivotX = 0f;
    public float pivotY = 0f;
    public float previousScale;
    public float translateX;
    public float translateY;
    public float lastX;
    public float lastY;
    public int cursorColor;
    public Handler refreshHandler;
    /**
     * drawMatrix maps painting coordinates to view coordinates. inverseMatrix must be re-inverted
     * after every change to drawMatrix, since touch points and the picker sample are mapped
     * through it; resetMatrix restores drawMatrix from baseMatrix.
     */
    public final Matrix baseMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public final Matrix inverseMatrix = new Matrix();
    /**
     * Scratch matrix in which a pinch step is composed before being copied into drawMatrix.
     */
    public final Matrix tempMatrix = new Matrix();
    public final int[] screenLocation = new int[2];
    public final float[] touchPoint = new float[2];
    public final RectF imageBounds = new RectF();
    public final RectF mappedBounds = new RectF();
    public float density = 1F;
    public final float[] offset = new float[2];
    /**
     * Holds up to 60 x,y pairs captured during the first longPressTimeout of a touch;
     * pendingPointCount counts pairs, not floats.
     */
    public final float[] pendingPoints = new float[120];
    public int pendingPointCount = 0;
    public final Rect dirtyRect = new Rect();
    public final RectF dirtyRectF = new RectF();
    /**
     * Distance in dp, scaled by density, that the picker cursor sits above the finger so the
     * finger does not cover it.
     */
    public final int cursorYOffset = 70;
    public int cursorX = 160;
    public int cursorY = 300;
    public final Rect cursorBounds = new Rect();
    public final Rect invalidRect = new Rect();
    public final Rect previousCursorBounds = new Rect();
    public final int crosshairStrokeWidth = 3;
    public final int crosshairArmLength = 10;
    public final int cursorPadding = 5;
    /**
     * Ring radii in dp; updateCursor adds cursorPadding to outerRadius to size the area repainted
     * around the cursor.
     */
    public final int outerRadius = 70;
    public final int innerRadius = 50;
    public final int circleStrokeWidth = 2;
    public final BlurMaskFilter blurFilter = new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL);
    public SurfaceHolder surfaceHolder;
    // 101: drawing, 102: pinch zoom, 104: colour picker cursor
    public int interactionMode;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout preview no holder callback is registered and no mode is set, so onDraw
        // falls back to default drawing.
        if (isInEditMode()) {
            return;
        }
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        interactionMode = 101;
        setFocusable(true);
    }

    /**
     * Grows the rectangle in place by 2 pixels on every side; for example, (10,10,20,20) becomes
     * (8,8,22,22).
     */
    public static void inflateRect(Rect r) {
        r.left -= 2;
        r.right += 2;
        r.top -= 2;
        r.bottom += 2;
    }

    public void setPainting(PaintEngine engine) {
        painting = engine;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        // Always a full redraw through the surface, not through the passed canvas.
        redrawRegion(null);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            handleTouch(event);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } catch (Error e) {
            e.printStackTrace();
            return true;
        }
    }

    public void setInfoBarLayout(float density) {
        int w = getWidth();

        int barWidth = getWidth() * 2 / 3;

        int offset = w - barWidth;
    }

    public void handleTouch(MotionEvent event) {
        // Masking out the pointer index lets ACTION_POINTER_DOWN and ACTION_POINTER_UP be
        // recognised for any pointer.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x, y;
        // Mode 105 ignores all input, and mode 103 only touches the callback on ACTION_DOWN, which
        // throws NullPointerException if no callback is set.
        if (interactionMode == 105) {
            return;
        } else if (interactionMode == 103) {
            if (action == MotionEvent.ACTION_DOWN) {
                paintViewCallback.getClass();
            }
            return;
        }
        int[] screenLoc = screenLocation;
        // Raw coordinates minus the view's screen position give view-local coordinates; for
        // example, raw (400,900) with the view at (0,200) gives (400,700).
        getLocationOnScreen(screenLoc);
        int rawX = (int)event.getRawX();
        x = rawX - screenLoc[0];
        int rawY = (int)event.getRawY();
        y = rawY - screenLoc[1];


        if (101 == interactionMode) {
            float[] mappedPoint = touchPoint;
            mappedPoint[0] = x;
            mappedPoint[1] = y;
            // Drawing works in painting coordinates, so the view point is mapped back through
            // inverseMatrix and truncated to whole pixels.
            inverseMatrix.mapPoints(mappedPoint);
            x = (int)mappedPoint[0];
            y = (int)mappedPoint[1];

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch starts buffering: the first point is stored, and no stroke
                    // reaches the engine until the timeout passes or the finger lifts.
                    gestureStartTime = System.currentTimeMillis();

                    gestureState = 193;
                    pendingPointCount = 0;
                    pendingPoints[pendingPointCount * 2] = x;
                    pendingPoints[pendingPointCount * 2 + 1] = y;
                    pendingPointCount++;
                    onBeforeGesture();
                    return;
                case MotionEvent.ACTION_POINTER_DOWN:
                    onBeforeGesture();
                    // A second finger starts a pinch only within 40 ms of the first; after that it
                    // is ignored and the stroke continues. Breaking out of the switch runs the
                    // pinch setup at the end of the method.
                    if (System.currentTimeMillis() - gestureStartTime > longPressTimeout) {
                        return;
                    }
                    if (!pinchEnabled) {
                        return;
                    }
                    redrawRegion(null);
                    interactionMode = 102;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While still inside the timeout, the point is buffered, and points beyond 60
                    // are dropped. Once the timeout expires, the buffer is replayed and the state
                    // becomes stroke, so this same event is then handled below as a stroke move.
                    if (gestureState == 193) {
                        if (System.currentTimeMillis() - gestureStartTime > longPressTimeout) {
                            gestureState = 195;
                            redrawPendingPoints();
                        } else {
                            if (pendingPointCount < 60) {
                                pendingPoints[pendingPointCount * 2] = x;
                                pendingPoints[pendingPointCount * 2 + 1] = y;
                                pendingPointCount++;
                            }
                        }
                    }
                    if (gestureState == 195) {
                        // Moves within touchTolerance of the last accepted point are skipped;
                        // touchMove returns the painting area to repaint.
                        if (isNearLastPoint(x, y)) {
                            return;
                        }
                        redrawRegion(painting.touchMove(x, y));
                    }
                    if (gestureState == 194) {
                        throw new IllegalStateException("invalid gesture: pinch in drawing's move gesture");
                    }
                    return;
                case MotionEvent.ACTION_UP:
                    onBeforeGesture();
                    // A touch shorter than the timeout never started a stroke, so the buffered
                    // points are replayed before touchUp finishes it.
                    if (gestureState == 193) {
                        redrawPendingPoints();
                    }
                    redrawRegion(painting.touchUp((int)x, (int)y));
                    return;
                default:
                    return;
            }
        } else if (102 == interactionMode) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // In pinch mode a fresh touch waits in state 193, and moves are ignored until
                    // a second pointer arrives.
                    onBeforeGesture();
                    gestureState = 193;
                    return;
                case MotionEvent.ACTION_POINTER_DOWN:
                    onBeforeGesture();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    gestureState = 193;
                    onBeforeGesture();
                    // The position of pointer 1 is recorded only when the first pointer lifts. The
                    // state returns to 193, so moves stop zooming until another pointer goes down
                    // and restarts the pinch baseline.
                    if (0 != event.getActionIndex()) {
                        return;
                    }
                    float remainingX = event.getX(1);
                    float remainingY = event.getY(1);
                    getLocationOnScreen(screenLoc);
                    remainingX = (int)remainingX - screenLoc[0];
                    remainingY = (int)remainingY - screenLoc[1];
                    lastX = remainingX;
                    lastY = remainingY;
                    return;
                case MotionEvent.ACTION_UP:
                    onBeforeGesture();
                    // Lifting the last finger always returns to drawing mode and sets the
                    // callback's mode to 1.
                    interactionMode = 101;
                    ((Paintor)paintViewCallback).interactionMode = 1;
                    if(scale<zoomThreshold){
                        resetMatrix();
                    }
                    return;
                case MotionEvent.ACTION_MOVE:
                    if (gestureState == 193) {
                        return;
                    }
                    if (102 != interactionMode) {
                        return;
                    }
                    onBeforeGesture();
                    try {
                        currentPinchDistance = pointerDistance(event);
                        PointF mid = midpoint(event);
                        currentMidpoint = mid;
                        translateX = currentMidpoint.x - lastMidpoint.x;
                        translateY = currentMidpoint.y - lastMidpoint.y;
                        // Scale follows the ratio of finger distances: with previousScale 1, a
                        // distance of 100 then 150 gives 1.5. The midpoint's shift becomes this
                        // step's translation.
                        scale = previousScale * (currentPinchDistance / previousPinchDistance);
                        float difference = currentPinchDistance - previousPinchDistance;
                        float max = density * 50F;
                        float min = density * -50F;
                        difference = Math.min(max, difference);
                        difference = Math.max(min, difference);
                        Log.i(logTag, "scale " + scale);
                    } catch (IllegalArgumentException e) {
                        scale = previousScale;
                    }
                    // Clamps to the range 0.4 to 7; for example, previousScale 6 with a ratio of
                    // 1.5 gives 9, which is clamped to 7.
                    if (scale > maxScale) {
                        scale = maxScale;
                    }
                    if (scale < minScale) {
                        scale = minScale;
                    }
                    tempMatrix.set(drawMatrix);
                    float relative = 1;
                    // drawMatrix already holds previousScale, so only the relative factor is
                    // applied (for example 7 / 6 ≈ 1.167). It is applied about the midpoint where
                    // the pinch began, and then the midpoint's movement is added.
                    relative = scale * 1f / previousScale;
                    tempMatrix.postScale(relative, relative, pivotX, pivotY);
                    tempMatrix.postTranslate(translateX, translateY);
                    drawMatrix.set(tempMatrix);
                    if (scale < minScale) {
                        drawMatrix.set(baseMatrix);
                        drawMatrix.invert(inverseMatrix);
                        scale = defaultScale;
                    }
                    // Keeps inverseMatrix in step so later strokes and samples map correctly.
                    drawMatrix.invert(inverseMatrix);
                    redrawRegion(null);
                    // This step's scale, midpoint and distance become the baseline for the next
                    // move event.
                    previousScale = scale;
                    lastMidpoint = currentMidpoint;
                    previousPinchDistance = currentPinchDistance;
                    lastX = x;
                    lastY = y;
                    return;
                default:
                    return;
            }
        } else if (104 == interactionMode) {

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onBeforeGesture();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move samples the pixel under the cursor and repaints only the old and
                    // new cursor areas.
                    updateCursor(x, y);

                    drawOverlay();
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger commits the sampled colour as the brush colour, leaves
                    // picker mode, and posts message 254 to refreshHandler after 250 ms, so
                    // refreshHandler must have been set.
                    interactionMode = 101;
                    int brushColor = cursorColor;
                    Paintor callback = (Paintor)paintViewCallback;
                    callback.setEyedropperMode(false);
                    callback.setBrushColor(brushColor);
                    refreshHandler.sendEmptyMessageDelayed(254, 250);
                    break;
                default:
                    break;
            }
            return;
        } else {
            return;
        }

        // a second pointer went down: start pinch zooming
        ((Paintor)paintViewCallback).interactionMode = 3;
        gestureState = 194;
        // Reached by a break from either mode. The starting distance and midpoint become the
        // baseline and the fixed scaling pivot, and the current scale becomes previousScale.
        previousPinchDistance = pointerDistance(event);
        PointF startMidpoint = midpoint(event);
        lastMidpoint = startMidpoint;
        pivotX = startMidpoint.x;
        pivotY = startMidpoint.y;
        previousScale = scale;
    }

    /**
     * Given a rectangle from the engine in painting coordinates, only its mapped area is locked
     * and redrawn; given null, the whole surface is redrawn. Nothing is drawn while the engine has
     * no onscreenBitmap, and an empty rectangle is skipped.
     */
    public final void redrawRegion(Rect baseRect) {
        // Locking the holder serialises this method with drawOverlay, which draws to the same
        // surface.
        synchronized (surfaceHolder) {
            Canvas canvas = null;
            Bitmap buffer;
            try {
                 buffer = painting.onscreenBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (buffer == null) {
                return;
            }
            if (baseRect != null && baseRect.isEmpty()) {
                return;
            }
            try {
                try {
                    if (baseRect != null) {
                        final Matrix matrix = drawMatrix;
                        // The painting rectangle is mapped to view space to choose the lock area,
                        // shrunk by one pixel at the top and left, while the rectangle passed to
                        // drawFrame is grown by 2 pixels per side. For example, at scale 2 with no
                        // translation, (10,10,20,20) locks (21,21,40,40) and draws (8,8,22,22).
                        if (!matrix.isIdentity()) {
                            RectF target = dirtyRectF;
                            target.set(baseRect);
                            matrix.mapRect(target);
                            Rect resultRect = dirtyRect;
                            resultRect.left = (int)target.left + 1;
                            resultRect.right = (int)target.right;
                            resultRect.top = (int)target.top + 1;
                            resultRect.bottom = (int)target.bottom;
                            inflateRect(baseRect);
                        } else {
                            // With an identity matrix, painting and view coordinates coincide.
                            dirtyRect.set(baseRect);
                        }
                        canvas = surfaceHolder.lockCanvas(dirtyRect);
                        canvas.save();
                        // The clip keeps drawFrame from painting outside the locked area.
                        canvas.clipRect(dirtyRect);
                        canvas.setMatrix(matrix);
                        painting.drawFrame(canvas, baseRect, false);
                        canvas.restore();
                    } else {
                        canvas = surfaceHolder.lockCanvas();
                        canvas.save();


                        // The background is filled in view coordinates, before the matrix is
                        // applied, when the painting size differs from the view or when
                        // clampTranslation reports a gap around the mapped painting; otherwise no
                        // background is drawn.
                        boolean drawBackground = this.painting.width != getWidth() || this.painting.height != getHeight() || clampTranslation(drawMatrix, offset);
                        if (drawBackground) {
                            drawBackground(canvas);
                        }
                        canvas.setMatrix(drawMatrix);
                        painting.drawFrame(canvas, null, false);
                        canvas.restore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            } finally {
                // The canvas is posted whenever it was locked, even if drawing failed, so the
                // surface is released.
                if (canvas != null) {
                    try {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void drawBackground(Canvas canvas) {
        Paint bgPaint = new Paint();
        // The colour comes from the colorBackground resource, and a new Paint is created on each
        // call.
        bgPaint.setColor(getContext().getResources().getColor(R.color.colorBackground));
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
    }

    /**
     * Works only in picker mode: it repaints invalidRect, the old and new cursor areas set by
     * updateCursor, from the painting, then draws the cursor over it.
     */
    public final void drawOverlay() {
        synchronized (surfaceHolder) {
            Bitmap buffer = painting.onscreenBitmap;
            if (buffer == null) {
                return;
            }
            if (104 != interactionMode) {
                return;
            }
            try {
                Canvas canvas = surfaceHolder.lockCanvas(invalidRect);
                canvas.save();
                canvas.clipRect(invalidRect);
                canvas.setMatrix(drawMatrix);
                // invalidRect is in view coordinates; the frame is drawn from its painting area
                dirtyRectF.set(invalidRect);
                // The rectangle is mapped back through inverseMatrix and rounded outward, so
                // drawFrame receives a painting rectangle that covers the whole locked area.
                inverseMatrix.mapRect(dirtyRectF);
                dirtyRectF.roundOut(dirtyRect);
                painting.drawFrame(canvas, dirtyRect, false);
                canvas.restore();
                // Called after restore, so the cursor is drawn without the matrix, in view
                // coordinates at cursorX, cursorY.
                drawCursor(canvas);
                surfaceHolder.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each element is drawn twice, first as a blurred dark-grey shadow and then as a sharp pass,
     * with all sizes multiplied by density.
     */
    public final void drawCursor(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Paint.Style style = Paint.Style.STROKE;
        paint.setStyle(style);
        float strokeWidth = crosshairStrokeWidth * density;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);

        // The crosshair has horizontal and vertical arms reaching crosshairArmLength in each
        // direction from the centre.
        paint.setColor(Color.DKGRAY);
        BlurMaskFilter maskFilter = blurFilter;
        paint.setMaskFilter(maskFilter);
        float start;
        start = cursorX;
        start = start - crosshairArmLength * density;
        float y = cursorY;
        float stopX = cursorX;
        stopX += crosshairArmLength * density;
        canvas.drawLine(start, y, stopX, y, paint);
        start = cursorX;
        y = cursorY;
        float startY = y - crosshairArmLength * density;
        float stopX1 = cursorX;
        float stopY1 = cursorY;
        stopY1 += crosshairArmLength * density;
        canvas.drawLine(start, startY, stopX1, stopY1, paint);
        paint.setMaskFilter(null);
        paint.setColor(Color.WHITE);
        start = cursorX;
        start = start - crosshairArmLength * density;
        y = cursorY;
        stopX = cursorX;
        stopX += crosshairArmLength * density;
        canvas.drawLine(start, y, stopX, y, paint);
        float start1 = cursorX;
        float start2 = cursorY;
        float stopX2 = cursorX;
        float stopY2 = cursorY + crosshairArmLength * density;
        canvas.drawLine(start1, start2 - crosshairArmLength * density, stopX2, stopY2, paint);
        Path path = new Path();

        final Path.Direction cW = Path.Direction.CW;
        float radius = outerRadius;
        radius *= density;
        // The path holds two concentric circles; for example, density 2 gives radii of 140 and
        // 100.
        path.addCircle(cursorX, cursorY, radius, cW);

        float radius1 = innerRadius;
        radius1 *= density;
        path.addCircle(cursorX, cursorY, radius1, cW);
        Paint.Style style1 = Paint.Style.STROKE;
        paint.setStyle(style1);
        float strokeWidth1 = circleStrokeWidth;
        strokeWidth1 *= density;
        paint.setStrokeWidth(strokeWidth1);

        paint.setColor(Color.DKGRAY);
        paint.setMaskFilter(maskFilter);
        canvas.drawPath(path, paint);

        paint.setColor(Color.GRAY);
        paint.setMaskFilter(null);
        canvas.drawPath(path, paint);
        Paint.Style style2 = Paint.Style.FILL;
        paint.setStyle(style2);
        float strokeWidth2 = circleStrokeWidth;
        strokeWidth2 *= density;
        paint.setStrokeWidth(strokeWidth2);

        paint.setColor(cursorColor);
        // EVEN_ODD fills only the ring between the two circles with the sampled colour, leaving
        // the centre open.
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
    }

    /**
     * Replays the buffered start of a touch: touchAt on the first point, touchMove on each later
     * point that passes isNearLastPoint, then one redraw of the union of the returned rectangles.
     * lastX and lastY are reset to the first point so filtering starts there.
     */
    public final void redrawPendingPoints() {
        paintViewCallback.getClass();
        float previousX = pendingPoints[0];
        float previousY = pendingPoints[1];
        lastX = previousX;
        lastY = previousY;
        Rect resultRegion = painting.touchAt(previousX, previousY);
        for (int i = 1; i < pendingPointCount; i++) {
            float x = pendingPoints[i * 2];
            float y = pendingPoints[i * 2 + 1];
            if (isNearLastPoint(x, y)) {
                continue;
            }
            // union grows the rectangle returned by touchAt in place.
            resultRegion.union(painting.touchMove(x, y));
        }
        if (!resultRegion.isEmpty()) {
            redrawRegion(resultRegion);
        }
    }

    /**
     * Maps the painting bounds through the matrix and writes into offset the shift that would
     * close a gap at an edge, returning whether any gap was found; the matrix is not changed.
     * Horizontal edges are compared with 0 and the view width, vertical edges with 0 and the
     * painting height. For example, a left edge mapped to 30 gives offset[0] = -30.
     */
    public final boolean clampTranslation(Matrix matrix, float[] offset) {
        boolean offsetChanged = false;
        RectF src = imageBounds;
        PaintEngine painting = this.painting;
        int width = painting.width;
        int height = painting.height;
        src.set(0, 0, width, height);

        RectF mapped = mappedBounds;
        matrix.mapRect(mapped, src);
        float x = 0;
        if (mapped.left > x) {
            offset[0] = x - mapped.left;
            offsetChanged = true;
        }
        if (mapped.right < getWidth()) {
            offset[0] = getWidth() - mapped.right;
            offsetChanged = true;
        }
        if (mapped.top > src.top) {
            offset[1] = -mapped.top + src.top;
            offsetChanged = true;
        }
        if (mapped.bottom < src.bottom) {
            offset[1] = -mapped.bottom + src.bottom;
            offsetChanged = true;
        }
        return offsetChanged;
    }

    /**
     * Returns true, meaning the point should be skipped, when it is within touchTolerance on both
     * axes; otherwise the point becomes the new last point. For example, with tolerance 2 and last
     * point (10,10), (11,12) is near, while (13,10) is not and becomes the last point.
     */
    public final boolean isNearLastPoint(float x, float y) {
        float deltaX = Math.abs(x - lastX);
        boolean shouldUpdate = true;
        float deltaY = Math.abs(y - lastY);
        if (!(deltaX > touchTolerance || deltaY > touchTolerance)) {
            shouldUpdate = false;
        }
        if (!shouldUpdate) {
            return true;
        }
        lastX = x;
        lastY = y;
        return false;
    }

    /**
     * Averages pointers 0 and 1 in view-local coordinates, so the event must carry two pointers.
     */
    public static PointF midpoint(MotionEvent event) {
        PointF pointF = new PointF();
        float first = event.getX(0);
        float second = event.getX(1);
        float x = first + second;
        float y;
        first = event.getY(0);
        second = event.getY(1);
        y = first + second;
        pointF.set(x / 2, y / 2);
        return pointF;
    }

    /**
     * Euclidean distance between pointers 0 and 1; for example, (0,0) and (30,40) give 50.
     */
    public static float pointerDistance(MotionEvent event) {
        float pointerX = event.getX(0);
        float xDifference = pointerX - event.getX(1);
        float pointerY = event.getY(0);
        float yDifference = pointerY - event.getY(1);
        double distance = Math.sqrt((double) xDifference * xDifference + (double) yDifference * yDifference);
        return (float)distance;
    }

    /**
     * For example, with density 2 and the finger at (300,500), the cursor sits at (300,360) and
     * the bounds radius is (70+5)*2 = 150, giving (150,210,450,510). Uniting with the previous
     * bounds lets drawOverlay erase the old cursor, and the colour is sampled at the cursor centre
     * mapped into painting coordinates.
     */
    public final void updateCursor(float x, float y) {
        cursorX = (int)x;
        float offset = cursorYOffset;
        offset *= density;
        cursorY = (int)(y - offset);
        float radius = outerRadius;
        radius += cursorPadding;
        radius *= density;
        // the cursor is drawn above the finger, at (cursorX, cursorY)
        float centerX = cursorX;
        float centerY = cursorY;
        Rect bounds = cursorBounds;
        bounds.left = (int)(centerX - radius);
        bounds.right = (int)(centerX + radius);
        bounds.top = (int)(centerY - radius);
        bounds.bottom = (int)(centerY + radius);
        Rect invalid = invalidRect;
        invalid.set(bounds);
        invalid.union(previousCursorBounds);
        previousCursorBounds.set(bounds);
        float[] point = touchPoint;
        point[0] = centerX;
        point[1] = centerY;
        inverseMatrix.mapPoints(point);
        x = point[0];
        y = point[1];
        cursorColor = painting.getPixelAt((int)x, (int)y);
    }

    public void setPaintViewCallback(PaintViewCallback paintViewCallback) {
        this.paintViewCallback = paintViewCallback;
    }

    public void setTouchTolerance(float x) {
        touchTolerance = x;
    }

    /**
     * Returns to baseMatrix with scale 1 and no translation, refreshes inverseMatrix, and redraws
     * everything.
     */
    public final void resetMatrix() {
        scale = 1F ;
        translateX = 0F ;
        translateY = 0F ;
        drawMatrix.set(baseMatrix);
        drawMatrix.invert(inverseMatrix);
        redrawRegion(null);
    }

    /**
     * Empty hook called at the start of most gesture events; it is public and not final, so
     * subclasses can override it.
     */
    public void onBeforeGesture() {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.i(logTag, "On surfaceCreated");


        // Centres the picker cursor and draws the first full frame.
        cursorX = getWidth() / 2;
        cursorY = getHeight() / 2;
        redrawRegion(null);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(logTag, "On surfaceChanged");
        redrawRegion(null);

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the callback's movie when the surface goes away; a missing or non-Paintor callback
        // only causes the exception to be printed.
        try {
            ((Paintor)paintViewCallback).stopMovie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declares no methods; this class casts the callback to Paintor to reach its mode field and
     * its colour and movie methods.
     */
    public interface PaintViewCallback {
    }
}
