package org.solvivan.av.view;

import java.util.Comparator;

import org.solvivan.av.util.AppInfo;

/**
 * NameComparator Class
 * Internally Used
 */
 public final class NameComparator implements Comparator {
	 /**
	  * Sorts apps by name and also records the highest apk size in maxValue.
	  */
	 final PorcessView processView;
	 public NameComparator(PorcessView processView) {
		this.processView = processView;
	}//Constructor
	 
     public final int compare(Object left, Object right) {
		    AppInfo leftItem = (AppInfo) left;
		    AppInfo rightItem = (AppInfo) right;		    
		    int result = 0;
		    if (this.processView.maxValue < leftItem.apkSize) {
			      this.processView.maxValue = leftItem.apkSize;
		    }
		    
		    if (this.processView.maxValue < rightItem.apkSize) {
			      this.processView.maxValue = rightItem.apkSize;
		    }
		    
		    // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
		    result = leftItem.name.compareTo(rightItem.name);
		    
		    return result;
     }//compare
  }//NameComparator
