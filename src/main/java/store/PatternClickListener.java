/*
 * On a gallery tap, saves the current brush's settings under its style before switching. It then
 * selects the style at the tapped position, refreshes the sliders, and resets the preview to its
 * default wave.
 */
package store;

import android.view.View;
import android.widget.AdapterView;

import com.daltalor.studio.brushpicker.BrushPickerActivity;

/**
 * Selects the tapped pattern brush of the picker's gallery, as a tap in the brush list does.
 */
public final class PatternClickListener implements AdapterView.OnItemClickListener {
	public final BrushPickerActivity activity;

	public PatternClickListener(BrushPickerActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.storeBrushSettings(activity.currentBrush.styleId);
		activity.selectBrush(activity.patterns.brushStyles[position].styleId);
		activity.syncSliders();
		activity.selectedBrushView.setStrokePoints(null);
		activity.selectedBrushView.invalidate();
	}
}
