package org.solvivan.av.view;

import java.util.Comparator;

import org.solvivan.av.util.AppInfo;

/**
 * NameComparator Class
 * Internally Used
 */
 public final class NameComparator implements Comparator {
	 /**
	  * Sorts apps by name and also records the highest rating in maxValue.
	  */
	 final PorcessView processView;
	 public NameComparator(PorcessView processView) {
		this.processView = processView;
	}//Constructor
	 
     public final int compare(Object left, Object right) {
		    AppInfo leftItem = (AppInfo) left;
		    AppInfo rightItem = (AppInfo) right;		    
		    int result = 0;
		    if (this.processView.maxValue < leftItem.rating) {
			      this.processView.maxValue = leftItem.rating;
		    }
		    
		    if (this.processView.maxValue < rightItem.rating) {
			      this.processView.maxValue = rightItem.rating;
		    }
		    
		    // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
		    result = leftItem.name.compareTo(rightItem.name);
		    
		    return result;
     }//compare
  }//NameComparator
