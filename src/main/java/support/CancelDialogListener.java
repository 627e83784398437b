package support;

import android.content.DialogInterface;

/**
 * Button of the about dialog's Cancel: it only closes the dialog.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
