/*
 * Dialog click listener whose onClick does nothing, so pressing the button only lets the dialog
 * close.
 */
package com.daltalor.studio.paintorcore.paintor;

import android.content.DialogInterface;

public final class DoNothingClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {}
}
