/*
 * A rule counts as checked when its wifi or its mobile box is set. Ties are broken by names[0] in
 * case-sensitive String order.
 */
package org.solvivan.av.view;

import java.util.Comparator;

import org.solvivan.antivirus.FireWallRule;

/**
 * Sorts the rules with a checked box first, then alphabetically by name.
 */
final class RuleComparator implements Comparator {

	RuleComparator(FireWallView view) {
		this.view = view;
	}
	
	@Override
	public final int compare(Object o1, Object o2){
		FireWallRule r1 = (FireWallRule)o1;
		FireWallRule r2 = (FireWallRule)o2;
		
		// When both rules agree, the names are compared case-sensitively, so "Zoo" sorts before
		// "app".
		if((r1.wifiChecked | r1.mobileChecked) == (r2.wifiChecked | r2.mobileChecked)) {
			return r1.names[0].compareTo(r2.names[0]);	
		}else {
			// Reached only when exactly one rule is checked: -1 puts r1 first when it is the
			// checked one.
			return (r1.wifiChecked || r1.mobileChecked) ? -1 : 1;
		}
	}

	final FireWallView view;
}
