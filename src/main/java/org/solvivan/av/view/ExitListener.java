/*
 * Dialog button callback that ends the main screen: whichever button is pressed, it calls finish
 * on the stored MainView.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener {
	final MainView mainView;

	ExitListener(MainView mainView) {
		this.mainView = mainView;
	}

	public final void onClick(DialogInterface dialog, int which) {
		mainView.finish();
	}//onClick
}//ExitListener
