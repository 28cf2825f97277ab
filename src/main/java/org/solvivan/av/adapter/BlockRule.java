package org.solvivan.av.adapter;

/**
 * One number of the block list (table numbers) with its three flags; selected only marks the rule
 * for removal on the screen.
 */
public final class BlockRule {
	public String name;
	/**
	 * BlockingReceiver matches a rule when the normalized number ends with this.
	 */
	public String number;
	public boolean callIn;
	public boolean callOut;
	public boolean sms;
	public boolean selected;
}
