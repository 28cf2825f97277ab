package org.solvivan.av.view;

import java.util.Comparator;

import org.solvivan.av.util.AppInfo;

/*
 * SizeComparator Class
 * Internally Used
 */
 public final class SizeComparator implements Comparator {
	 /**
	  * Sorts apps by apk size, largest first, and tracks the highest size seen in maxValue.
	  */
	 final PorcessView processView;
	 public SizeComparator(PorcessView processView) {
		this.processView = processView;
	}
	 
     public final int compare(Object left, Object right) {
		    AppInfo leftItem = (AppInfo) left;
		    AppInfo rightItem = (AppInfo) right;		    
		    int result = 0;
		    // maxValue is updated as a side effect of comparing. Example: sizes 5 and 9 raise it
		    // to 9.
		    if (this.processView.maxValue < leftItem.apkSize) {
			      this.processView.maxValue = leftItem.apkSize;
		    }
		    
		    if (this.processView.maxValue < rightItem.apkSize) {
			      this.processView.maxValue = rightItem.apkSize;
		    }
		    
		    // Reversed result gives descending order: 9 sorts before 5.
		    if (leftItem.apkSize < rightItem.apkSize)
		    	result = 1;		    
		    else if (leftItem.apkSize > rightItem.apkSize)
		    	result = -1;
		    
		    return result;
     }//compare
  }//SizeComparator
