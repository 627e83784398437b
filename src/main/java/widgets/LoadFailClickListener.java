/*
 * Closes the painter whichever button of the dialog is tapped, since id is never checked.
 */
package widgets;

import android.content.DialogInterface;

import com.daltalor.studio.paintorcore.paintor.Paintor;

/**
 * OK of the failed-load dialog: closes the painter.
 */
public final class LoadFailClickListener implements DialogInterface.OnClickListener {
    public final Paintor paintor;

    public LoadFailClickListener(Paintor paintor) {
        this.paintor = paintor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        paintor.finish();
    }
}
