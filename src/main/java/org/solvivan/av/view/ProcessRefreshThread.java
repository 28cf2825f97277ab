package org.solvivan.av.view;

import java.util.Collections;

import org.solvivan.av.util.AvUtils;

/**
 * ProcessRefreshThread
 * Use the option to return a Sorted Running Processes List
 */
final class ProcessRefreshThread  extends Thread {
	/**
	 * Periodic reload of running processes; it does nothing in app-list modes.
	 */
	final PorcessView processView;
	  //Constructor
	  ProcessRefreshThread( PorcessView processView ) {
		  super();
		  this.processView = processView;
	  }//Constructor
	 
	  //Run
	  public void run() {
		// Size and name modes show installed apps, so periodic refresh is stopped.
		if(processView.sortMode == 2 || processView.sortMode == 3){
			processView.handler.removeCallbacks(processView.refreshTask);
			return;
		}//if size or name mode
	
		if(processView.processes != null)
			processView.processes.clear();
		
		processView.processes = AvUtils.getRunningProcesses(processView, processView.sortMode);

		//Order list
		if(processView.sortMode == 0){
			Collections.sort(processView.processes, new ProcessSortComparator(processView));
		}else{
			Collections.sort(processView.processes, new CpuComparator(processView));
		}
		
		processView.updateHandler.post(processView.loadTask);
	  }//end Run	  
}//ProcessRefreshThread
