/*
 * A dialog click listener with an empty handler, so attaching it to a button adds no action beyond
 * the dialog's own button handling.
 */
package com.daltalor.colorbook.paintor;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
	public CancelClickListener() {}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int id) { 	        		  
	}
}
