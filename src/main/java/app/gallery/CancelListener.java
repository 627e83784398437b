/*
 * Negative-button handler that cancels whichever dialog it is attached to.
 */
package app.gallery;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
