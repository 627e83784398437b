/*
 * Draws a horizontal hue strip and places a thumb on it for the current hue. buildPanel fills a
 * bitmap whose columns step through hue 0 to 360 at full saturation and value. drawPanel paints
 * that bitmap clipped to the rounded rectangle built in onSizeChanged. setColor stores the colour,
 * moves the thumb to match and requests a redraw.
 */
package com.daltalor.colorbook.colorpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;

import app.panel.ColorPanelBaseView;

/**
 * A view displaying a hue scale.
 */
public class ColorPanelHueView extends ColorPanelBaseView {


	public Bitmap hueBitmap;

	/**
	 * Constructor
	 * @param context The context.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public ColorPanelHueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// saturation and value are constant => 1
		colorHsv[1] = 1;
		colorHsv[2] = 1;

	}

	@Override
	public final void buildPanel(int width, int height) {
		panelWidth = width;
		panelHeight = height;

		int[] pixels = new int[width * height];
		float[] hsv = new float[3];
		hsv[1] = 1;
		hsv[2] = 1;
		for(int y = 0, i = 0; y < panelHeight; y++) {
			hsv[1] = 1;
			for(int x = 0; x < panelWidth; x++, i++) {
				// Example: on a 200-wide panel, x=100 gives hue 180; x stops at 199, so hue 360,
				// which looks the same as 0, is never drawn twice.
				hsv[0] = x * 360.0f / panelWidth;
				pixels[i] = Color.HSVToColor(hsv);
			}
		}
		hueBitmap = Bitmap.createBitmap(pixels, panelWidth, panelHeight, Bitmap.Config.ARGB_8888);
	}

	@Override
	public final void drawPanel(Canvas canvas) {
		canvas.save();
		canvas.clipPath(clipPath);
		// hueBitmap is null until buildPanel runs, so only the clip is applied before then.
		if (hueBitmap != null)
			canvas.drawBitmap(hueBitmap, 0, 0, null);
		canvas.restore();
	}

	@Override
	public final void updateCursor() {
		// Inverts the mapping from buildPanel: hue 180 on a 200-wide panel puts the thumb at
		// x=100, and the thumb stays vertically centred.
		thumbX = (panelWidth * colorHsv[0] / 360.0f);
		thumbY = panelHeight * 0.5f;
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.cornerRadius = density * 8;
		clipPath = new Path();
		clipPath.addRoundRect(panelRect, this.cornerRadius, this.cornerRadius, Path.Direction.CCW);
	}





	@Override
	public void setColor(float[] hsv) {
		colorHsv[0] = hsv[0];
		colorHsv[1] = hsv[1];
		colorHsv[2] = hsv[2];
		color = Color.HSVToColor(colorHsv);
		colorHsv[0] = hsv[0];
		colorHsv[1] = hsv[1];
		colorHsv[2] = hsv[2];

		// move cursor
		updateCursor();
		invalidate();

	}
}
