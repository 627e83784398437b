package support;

import android.content.DialogInterface;

/**
 * Button of the image-load error dialog: it only closes the dialog.
 */
public final class OkDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
