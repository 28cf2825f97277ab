package org.solvivan.av.adapter;

/**
 * One entry of the block log (table events): type 1 is an incoming call, 2 an outgoing call and
 * 3 an SMS, whose body is in text; time is in epoch milliseconds.
 */
public final class BlockEvent {
	public String number;
	public String text;
	/**
	 * Uses the codes that BlockingReceiver passes to logEvent.
	 */
	public int type;
	public long time;
}
