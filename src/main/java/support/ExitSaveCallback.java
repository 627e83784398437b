/*
 * Runs the common end of a save, then closes the painter only when the save succeeded, so a failed
 * save leaves it open.
 */
package support;

import com.daltalor.studio.paintorcore.paintor.Paintor;

/**
 * Ends the save as SavePaintingCallback does; a successful save then closes the painter.
 */
public final class ExitSaveCallback extends SavePaintingCallback {

    public ExitSaveCallback(Paintor paintor) {
        super(paintor);
    }

    @Override
    public final void onSaveFinished(boolean success) {
        super.onSaveFinished(success);
        if (success) {
            paintor.finish();
        }
    }
}
