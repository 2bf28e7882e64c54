package org.sydalio.util.time;

/**
 * Measures the time elapsed since the timer was created.
 */
public class ElapsedTimeTimer {
	/** The time this timer was created, in milliseconds. */
	private long start;

	/**
	 * Creates the timer and starts timing.
	 */
	public ElapsedTimeTimer() {
		// Wall-clock reading that elapsedString subtracts from the current one.
		start = System.currentTimeMillis();
	}

	/**
	 * Returns the seconds elapsed since this timer was created as text,
	 * for example <code>0.042</code>.
	 * 
	 * @return Elapsed seconds.
	 */
	public String elapsedString() {
		// Dividing by 1000.0 keeps the milliseconds as decimals, so 42 ms gives "0.042".
		return String.valueOf((System.currentTimeMillis() - start) / 1000.0);
	}
}
