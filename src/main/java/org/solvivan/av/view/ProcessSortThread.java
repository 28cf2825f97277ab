/*
 * Background worker that reloads the task manager data for the current sortMode. It empties and
 * drops the lists PorcessView holds, then loads installed apps for modes 2 and 3 or running
 * processes for any other mode. The loaded list is sorted with the comparator for that mode. The
 * worker then closes the progress dialog and posts loadTask to updateHandler, which draws the
 * result on that handler's thread.
 */
package org.solvivan.av.view;

import android.app.ProgressDialog;

import java.util.Collections;

import org.solvivan.av.util.AvUtils;

/**
 * ProcessSortThread
 * Use the option to return a Sorted Running Processes List
 */
final class ProcessSortThread extends Thread {
	final PorcessView processView;
	final ProgressDialog progressDialog;
	  //Constructor
	  ProcessSortThread( PorcessView processView, ProgressDialog progressDialog ) {
		  super();
		  this.processView = processView;
		  this.progressDialog = progressDialog;
	  }//Constructor
	 
	  //Run
	  public void run() {		 		  
		  //Reset
		  if(processView.processes != null)
			  processView.processes.clear();
		  
		  // Each list is cleared only if it exists, since the first load starts with null lists.
		  if(processView.appSizes!= null)
			  processView.appSizes.clear();
		  
		  if(processView.items != null)
			  processView.items.clear();
		
		  processView.clearItems();
		  // The list references are set to null before System.gc() so the old contents can be
		  // collected before the new lists are loaded.
		  processView.processes = null;
		  processView.appSizes = null;
		  System.gc();	
		  
		  //Load different Apps List
		  if(processView.sortMode == 2){			//Order by Size
			  processView.appSizes = AvUtils.getInstalledApps(processView.context, true);
			  // SizeComparator puts the largest apk first and, while comparing, raises
			  // processView.maxValue to the biggest size it sees.
			  Collections.sort(processView.appSizes, new SizeComparator(processView));
		  }else if(processView.sortMode == 3){		//Order by Name
			  processView.appSizes = AvUtils.getInstalledApps(processView.context, true);
			  // NameComparator orders the apps by name and also tracks the highest apk size in
			  // maxValue.
			  Collections.sort(processView.appSizes, new NameComparator(processView));
		  }else{									//Order by memory
			  // Every mode other than 2 and 3 loads running processes, and sortMode is passed on
			  // to AvUtils.
			  processView.processes = AvUtils.getRunningProcesses(processView, processView.sortMode);
			  
			  //Order list
			  if(processView.sortMode == 0){
				  // Mode 0 uses ProcessSortComparator; every other process mode sorts by cpu,
				  // highest first.
				  Collections.sort(processView.processes, new ProcessSortComparator(processView));
			  }else{
				  Collections.sort(processView.processes, new CpuComparator(processView));
			  }
		  }
		  
		  //Display Result
		  try{
			  // Any exception from dismissing the dialog is swallowed, so loadTask is still
			  // posted.
			  progressDialog.dismiss();
		  }catch(Exception e){}
		  processView.updateHandler.post(processView.loadTask);			    	  
	  }//end Run	  
}//ProcessSortThread
