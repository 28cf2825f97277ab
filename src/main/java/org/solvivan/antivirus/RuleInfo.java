/*
 * Plain holder of one rule's pattern, text, label, flags and level.
 */
package org.solvivan.antivirus;

public final class RuleInfo {
	public String pattern;
	public String text;
	public String label;
	public int flags;
	public int level;

}
