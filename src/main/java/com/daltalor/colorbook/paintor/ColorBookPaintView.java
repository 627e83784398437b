/*
 * PaintView subclass that leaves gesture and touch handling to the base behaviour. It adds
 * clampZoom, which bounds scale to minScale..maxScale, applies the change to drawMatrix around the
 * pivot, keeps inverseMatrix in step and redraws.
 */
package com.daltalor.colorbook.paintor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daltalor.studio.paintorcore.paintor.PaintView;

public class ColorBookPaintView extends PaintView {

    public ColorBookPaintView(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public final void onBeforeGesture() {
        return;
    }
    @Override
    public final void handleTouch(MotionEvent motionEvent) {

        super.handleTouch(motionEvent);
        return;
    }


    public final void clampZoom() {
        if (this.scale > this.maxScale) this.scale = this.maxScale;
        if (this.scale < this.minScale) this.scale = this.minScale;
        // Scaling by the ratio to previousScale applies only the change since the last call: going
        // from 2 to 3 scales by 1.5.
        this.drawMatrix.postScale(1.0f * this.scale / this.previousScale, 1.0f * this.scale / this.previousScale, this.pivotX, this.pivotY);
        // inverseMatrix is recomputed after each change so it stays the inverse of drawMatrix.
        this.drawMatrix.invert(this.inverseMatrix);
        if (this.scale < this.minScale) {
            this.drawMatrix.set(this.baseMatrix);
            this.drawMatrix.invert(this.inverseMatrix);
            this.scale = this.defaultScale;
        }
        redrawRegion(null);
        // Recorded so the next call scales relative to this value.
        this.previousScale = this.scale;
        return;
    }


    @Override
    public final void onDraw(Canvas canvas) {
        isInEditMode();
        super.onDraw(canvas);
    }
}
