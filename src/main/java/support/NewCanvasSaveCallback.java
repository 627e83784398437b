/*
 * Runs the common end of a save, then resets to a new canvas only when the save succeeded, so a
 * failed save keeps the current painting.
 */
package support;

import com.daltalor.studio.paintorcore.paintor.Paintor;

/**
 * Ends the save as SavePaintingCallback does; a successful save then resets the canvas.
 */
public final class NewCanvasSaveCallback extends SavePaintingCallback {

    public NewCanvasSaveCallback(Paintor paintor) {
        super(paintor);
    }

    @Override
    public final void onSaveFinished(boolean success) {
        super.onSaveFinished(success);
        if (success) {
            paintor.resetCanvas();
        }
    }
}
