package org.solvivan.av.view;

import java.util.Comparator;

import org.solvivan.av.util.ItemInfo;

/*
 * CpuComparator Class
 * Internally Used
 */
 public final class CpuComparator implements Comparator {
	 /**
	  * Sorts process items by cpu, largest first; equal cpu values compare as 0.
	  */
	 final PorcessView processView;
	 public CpuComparator(PorcessView processView) {
		this.processView = processView;
	}
	 
     public final int compare(Object left, Object right) {
		    ItemInfo leftItem = (ItemInfo) left;
		    ItemInfo rightItem = (ItemInfo) right;		    
		    int result = 0;
		    
		    if (leftItem.cpu < rightItem.cpu)
		    	result = 1;		    
		    else if (leftItem.cpu > rightItem.cpu)
		    	result = -1;
		    
		    return result;
     }//compare
  }//CpuComparator
