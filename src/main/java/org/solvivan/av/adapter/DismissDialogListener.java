/*
 * Closes the dialog when its button is pressed and swallows any exception from dismiss;
 * ProFeatureCheckListener uses it for its notice's accept button.
 */
package org.solvivan.av.adapter;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener{

	final ProFeatureCheckListener parent;

	DismissDialogListener(ProFeatureCheckListener parent)
	{
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		try { dialog.dismiss(); }
    	catch (Exception e) { }
	}

}
