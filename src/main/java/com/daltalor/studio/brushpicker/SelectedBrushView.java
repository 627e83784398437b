/*
 * Renders a live sample of the selected brush. It replays a polyline through the same Stroke calls
 * the painter uses, into an offscreen layer that is then drawn onto the view. Every onDraw
 * rebuilds the stroke from scratch, so setBrush and setStrokePoints only store their input and
 * invalidate.
 */
package com.daltalor.studio.brushpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.brush.Brush;
import engine.PaintEngine;
import stroke.FloatPoint;
import stroke.Stroke;

import java.util.ArrayList;

/**
 * The picker's preview: draws the current brush along strokePoints (a sketch brush's stroke) or
 * along a default wave, fitted into the view, with the engine's own stroke code.
 */
public class SelectedBrushView extends View {
	/**
	 * Built without a Context; here it only lends its curve solver to the brushes being previewed.
	 */
	public PaintEngine paintEngine = new PaintEngine(null);
	public Brush brush;
	/**
	 * Flat x,y pairs in any coordinates, fitted to the view when drawn.
	 */
	public float[] strokePoints;
	public float scale = 1.0f;
	/**
	 * Reused between frames and recreated only when the view size changes.
	 */
	public Bitmap layer;
	public final Paint layerPaint = new Paint();

	/**
	 * Eleven x,y pairs spanning 400 units across and 60 down.
	 */
	public static final float[] linePoints = new float[] { 0, 30, 40, 10, 80, 0, 120, 10, 160, 30, 200, 50, 240, 60,
			280, 50, 320, 30, 360, 10, 400, 0 };

	public SelectedBrushView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setBrush(Brush brush) {
		this.brush = brush;
		invalidate();
	}

	public final void setStrokePoints(float[] points) {
		strokePoints = points;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (brush == null || w == 0 || h == 0) {
			return;
		}
		float[] points = strokePoints != null ? strokePoints : linePoints;

		// Fit the points into the middle of the view, keeping their shape
		float minX = points[0], maxX = points[0], minY = points[1], maxY = points[1];
		for (int i = 2; i < points.length; i += 2) {
			minX = Math.min(minX, points[i]);
			maxX = Math.max(maxX, points[i]);
			minY = Math.min(minY, points[i + 1]);
			maxY = Math.max(maxY, points[i + 1]);
		}
		// Scales the shape to fill at most 80% of the width and 60% of the height; a flat shape
		// uses a height of 1. For the default wave in a 500x200 view: min(400/400, 120/60) = 1.
		float fit = Math.min(w * 0.8f / (maxX - minX), h * 0.6f / Math.max(1, maxY - minY));
		// These offsets centre the scaled bounding box. For the same wave and view, dx =
		// (500-400)/2 - 0 = 50 and dy = (200-60)/2 - 0 = 70.
		float dx = (w - (maxX - minX) * fit) / 2 - minX * fit;
		float dy = (h - (maxY - minY) * fit) / 2 - minY * fit;

		if (layer == null || layer.getWidth() != w || layer.getHeight() != h) {
			layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		// Cleared on every frame so the previous preview does not show through.
		layer.eraseColor(Color.TRANSPARENT);
		Canvas layerCanvas = new Canvas(layer);

		Stroke stroke = new Stroke();
		stroke.setBrush(brush);
		// A fresh list holding only this stroke, so a brush that looks at earlier strokes finds
		// none.
		brush.strokes = new ArrayList<Stroke>();
		brush.strokes.add(stroke);
		brush.setSolver(paintEngine.solver);
		// Gets the view's size where the painter passes the canvas size.
		brush.setup(scale, w, h);
		int n = points.length / 2;
		for (int i = 0; i < n; i++) {
			FloatPoint p = new FloatPoint();
			p.x = points[2 * i] * fit + dx;
			p.y = points[2 * i + 1] * fit + dy;
			// Every point carries the brush's own pressure, since a fixed polyline has none.
			p.pressure = brush.pressure;
			// The first point only starts the stroke; later points draw segments, and the last one
			// ends the stroke.
			if (i == 0) {
				stroke.moveTo(p, true);
				continue;
			}
			// Brushes that redraw their whole stroke on each segment start from a clear layer
			if (brush.fullRedraw) {
				layer.eraseColor(Color.TRANSPARENT);
			}
			if (i < n - 1) {
				stroke.lineTo(layerCanvas, p, true);
			}
			else {
				stroke.endAt(layerCanvas, p, true);
			}
		}
		// The picker's pressure is the opacity the painter gives the brush as its alpha
		layerPaint.setAlpha(brush.hasAlpha ? (int) brush.pressure : 255);
		canvas.drawBitmap(layer, 0, 0, layerPaint);
	}
}
