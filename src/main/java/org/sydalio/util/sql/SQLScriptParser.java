package org.sydalio.util.sql;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * This class accepts an SQL statement script and returns one statement at a
 * time. 
 */
public class SQLScriptParser  {
	/** Reader to fetch data from. */
	PushbackReader reader;
	
	/** A variable to store current input line number at any time. */ 
	int lineno;
	
	/**
	 * Constructor for the SQL parser.
	 * 
	 * @param source SQL script to use as data source.
	 */
	public SQLScriptParser( Reader source ) {
		this.reader = new PushbackReader( source );
	}
	
	/** Returns next symbol from the input. */
	private final int getNext() throws IOException {
		int chr = reader.read(); 
		if (chr == '\n') 
			lineno++;
		return chr;
	}

	/** Pushes a symbol back to the input; a newline is uncounted, so it counts once when read again. */
	private void unread(int chr) throws IOException {
		if (chr == '\n')
			lineno--;
		reader.unread(chr);
	}
		
	/**
	 * Returns next statement in the input stream. If no statements are available 
	 * in the stream, <code>null</code> is returned.
	 * @return Next statement in the input stream or <code>null</code> if
	 *         no more statements are available.
	 * @throws IOException A problem with input stream.
	 * @throws ParsingException A problem with text itself.
	 */
	public String nextStatement() throws IOException, ParsingException {
		// Each call gets a new buffer. Text after the terminating semicolon stays in the reader
		// for the next call.
		StringBuffer statement = new StringBuffer();
		
		for (;;) {
			int chr = getNext();
			if (chr == '-') {
				chr = getNext();
				if (chr == '-') {
					// This is a one-line comment. Skip the rest 
					// of the comment line and continue with the 
					// rest of the input.
					do {
						chr = getNext();
					} while (chr != -1 && chr != '\n');
					// The newline that ends the comment is pushed back, so it still separates the
					// text before and after the comment.
					if (chr != -1)
						unread(chr);
				} else {
					// This is not a comment. The minus sign is
					// added to statement and the continue to the
					// rest of the statement.
					statement.append('-');
					// The character after a lone minus is pushed back so it is checked again; in
					// "a-;" the semicolon still ends the statement.
					if (chr != -1)
						unread(chr);
				}
				continue;
			}

			if (chr == '"' || chr == '\'') {
				// Quoted text follows, go till the closing
				// quote sign of the same kind, double or single. Doubled
				// quotation marks are considered embedded within the text.
				int quote = chr;
				do {
					statement.append((char) chr);
					chr = getNext();
					if (chr == quote) {
						chr = getNext();
						if (chr != quote) {
							statement.append((char) quote);
							break;
						} else {
							// The second quote of the pair is appended at the top of the loop.
							statement.append((char) quote);
						}
					}
				} while (chr != -1);
				// The character after the closing quote is pushed back, so a semicolon right after
				// it still ends the statement.
				if (chr != -1)
					unread(chr);
				continue;
			}
		
			if (chr == -1) {
				// If there is no statement yet, return nothing.
				// Otherwise the statement was not terminated
				// with a semicolon.
				if (statement.toString().trim().length() == 0)
					return null;
				else
					throw new ParsingException(
							"Unterminated statement at the end of stream: " 
							+ statement);
			}
			
			if (chr == ';') {
				// Whitespace-only text before a semicolon is dropped, so ";;" yields no statement.
				// The semicolon is never part of the returned text, but surrounding whitespace is.
				if (statement.toString().trim().length() == 0) {
					// Empty statement, proceed, no unread is needed.
					statement.setLength(0);
					continue;
				} else
					return statement.toString();
			} else {
				// No more special characters, add the 
				// current character to the statement
				// and continue.
				statement.append((char) chr);
			}
		}
	}
	
	/**
	 * This method returns the currently read input line number. Please note it is
	 * the reader's position which may be slightly ahead of the end of the statement
	 * that was returned last.
	 * @return Line number where the reader stands.
	 */
	public int getCurrentLineNumber() {
		return lineno;
	}
}
