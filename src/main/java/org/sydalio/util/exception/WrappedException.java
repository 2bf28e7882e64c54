package org.sydalio.util.exception;

/**
 * A checked exception that wraps another exception (its cause) together
 * with a message telling what could not be done.
 */
public class WrappedException extends Exception {
	/**
	 * Constructs an exception with given text message and the wrapped cause.
	 * 
	 * @param message What could not be done.
	 * @param cause The wrapped exception.
	 */
	public WrappedException(String message, Throwable cause) {
		// Keeps both, so getMessage tells what failed and getCause gives the original exception.
		super(message, cause);
	}
}
