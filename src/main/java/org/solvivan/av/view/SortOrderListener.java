/*
 * Handles a choice in the sort-order dialog: the chosen index becomes PorcessView.sortMode, the
 * mode button shows the matching short label, and loading starts again.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;

import org.solvivan.antivirus.R;

final class SortOrderListener implements DialogInterface.OnClickListener {
	final PorcessView processView;

	SortOrderListener(PorcessView processView) {
		this.processView = processView;
	}

	/**
	 * onClick(): Handles the mode click.
	 */
	public final void onClick(DialogInterface dialog, int pos) {
		// The dialog position is used directly as the mode: 0 memory, 1 cpu, 2 size, 3 name; any
		// other position leaves the button label unchanged.
		processView.sortMode = pos;	
		if(processView.sortMode == 0){
			processView.modeButton.setText(processView.getString(R.string.app_order_by_memory_short));
		}else if(processView.sortMode == 1){
			processView.modeButton.setText(processView.getString(R.string.app_order_by_cpu_short));
		}else if(processView.sortMode == 2){
			processView.modeButton.setText(processView.getString(R.string.app_order_by_size_short));
		}else if(processView.sortMode == 3){
			processView.modeButton.setText(processView.getString(R.string.app_order_by_name_short));
		}
		
		// Loading restarts on every choice, including one that picks the mode already active.
		processView.startLoading();		
	}//onClick
}//SortOrderListener
