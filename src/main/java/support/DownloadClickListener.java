/*
 * Opens the store listing for this app's own package through a market: link.
 */
package support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Download button of the about dialog: opens this app's store page.
 */
public final class DownloadClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The context is read before the dialog is dismissed; any failure to start the activity,
        // such as no app for the link, is only printed.
        Context context = ((Dialog) dialog).getContext();
        dialog.dismiss();
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
