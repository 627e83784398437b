package app.gallery;

import android.content.DialogInterface;

/**
 * Positive button of the delete dialog. It removes gallery.currentIndex, which the menu click set
 * just before showing the dialog.
 */
public final class DeleteListener implements DialogInterface.OnClickListener {
    public final GalleryActivity gallery;

    public DeleteListener(GalleryActivity g) {
        gallery = g;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Delete stuff
        int index = gallery.currentIndex;

        // The name is read and the files are deleted while the index still points at the entry.
        gallery.store.deleteFiles(gallery.paintings.get(index).name);

        gallery.paintings.remove(gallery.currentIndex);
        if (gallery.paintings.size() == 0) {
            // finish() does not return early; the steps below still run on the emptied list.
            gallery.finish();
        }

        gallery.gallery.setAdapter(gallery.adapter);
        // Keeps the selection in range. For example, deleting index 3 of 4 selects index 2.
        if (gallery.currentIndex >= gallery.paintings.size()) {
            gallery.currentIndex--;
        }
        gallery.gallery.setSelection(gallery.currentIndex);

        gallery.updateTitle();
        dialog.dismiss();
    }
}
