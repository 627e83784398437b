package support;

import android.content.DialogInterface;

/**
 * Button of the failed-load dialog: it only closes the dialog.
 */
public final class FailDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
