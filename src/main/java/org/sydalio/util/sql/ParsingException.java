package org.sydalio.util.sql;

/**
 * An exception for error situations in SQL script parsing.
 */
public class ParsingException extends Exception {
	/**
	 * Constructs an exception with given text message. 
	 */
	ParsingException(String message) {
		// The constructor is package-private, so only this package creates these.
		super(message);
	}
}
