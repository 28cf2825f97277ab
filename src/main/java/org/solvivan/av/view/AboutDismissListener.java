/*
 * Dialog button callback that closes the about screen: whichever button is pressed, it calls
 * finish on the AboutView it was given.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;

final class AboutDismissListener implements DialogInterface.OnClickListener {
	final AboutView aboutView;

	AboutDismissListener(AboutView aboutView) {
		this.aboutView = aboutView;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.aboutView.finish();
	}//onClick
}//AboutDismissListener
