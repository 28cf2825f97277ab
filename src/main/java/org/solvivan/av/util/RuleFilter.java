package org.solvivan.av.util;

/**
 * One row of the rules file, as RuleMatcher reads it. The patterns default to the
 * literal "", which RuleMatcher takes as "any"; versionCode -1 means any version.
 */
public final class RuleFilter {
	/**
	 * The only field with no default; it stays null until set.
	 */
	public String name;
	public String labelPattern = "";
	public String packagePattern = "";
	public int versionCode = -1;
	public String activityPattern = "";
	public String receiverPattern = "";
	public String servicePattern = "";
	public int requiredPermissions = 0;
	public String signaturePattern = "";
	public String sourceHashPattern = "";
}
