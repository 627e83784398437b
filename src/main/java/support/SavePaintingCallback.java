/*
 * Finishes any save the image manager reports. It clears the painter's saving flag, returns the
 * view to its stored interaction state and marks the painting saved only on success; the
 * subclasses here run it first.
 */
package support;

import app.image.ImageManager;

import com.daltalor.studio.paintorcore.paintor.Paintor;

/**
 * Ends the save the save dialog began: input comes back and the painting's saved flag follows
 * the result; painting goes on.
 */
public class SavePaintingCallback implements ImageManager.SaveCallback {
    public final Paintor paintor;

    public SavePaintingCallback(Paintor paintor) {
        this.paintor = paintor;
    }

    @Override
    public void onSaveFinished(boolean success) {
        paintor.saving = false;
        paintor.paintView.interactionMode = paintor.paintView.state;
        paintor.painting.saved = success;
    }
}
