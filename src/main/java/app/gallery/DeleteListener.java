package app.gallery;

import android.content.DialogInterface;

/**
 * Positive button of the delete dialog. It removes activity.currentIndex, which the menu click set
 * just before showing the dialog.
 */
public final class DeleteListener implements DialogInterface.OnClickListener {
    public final GalleryActivity activity;

    public DeleteListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Delete stuff
        int index = activity.currentIndex;

        // The name is read and the files are deleted while the index still points at the entry.
        activity.store.deleteFiles(activity.paintings.get(index).name);

        activity.paintings.remove(activity.currentIndex);
        if (activity.paintings.size() == 0) {
            // finish() does not return early; the steps below still run on the emptied list.
            activity.finish();
        }

        activity.gallery.setAdapter(activity.adapter);
        // Keeps the selection in range. For example, deleting index 3 of 4 selects index 2.
        if (activity.currentIndex >= activity.paintings.size()) {
            activity.currentIndex--;
        }
        activity.gallery.setSelection(activity.currentIndex);

        activity.updateTitle();
        dialog.dismiss();
    }
}
