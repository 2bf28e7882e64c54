package org.sydalio.util.string;

import java.util.ArrayList;

public class StringUtils {
    /**
     * The constructor is package-private, so code outside this package cannot create instances.
     */
    StringUtils() {
    }

    /**
     * null counts as empty and yields one empty line. Lines split on '\n' and every '\r' is
     * dropped; "a\r\nb\n" gives "a", "b" and "".
     */
    public static String[] splitLines(String text) {
        if (text == null) {
            text = "";
        }

        ArrayList lines = new ArrayList(3);
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            switch (text.charAt(i)) {
                case '\n':
                    lines.add(line.toString());
                    line.setLength(0);
                    break;
                case '\r':
                    break;
                default:
                    line.append(text.charAt(i));
                    break;
            }
        }
        lines.add(line.toString());

        String[] result = new String[lines.size()];
        // toArray on the raw list returns Object[], so the elements are copied into a String[].
        System.arraycopy(lines.toArray(), 0, result, 0, result.length);

        return result;
    }

    public static String deTabifyLine(String text, int tabSize) {
        StringBuffer output = new StringBuffer(text.length());
        int current = 0; 
        int tabIndex;
        
        while ((tabIndex = text.indexOf('\t', current)) != -1) {
            output.append(text.substring(current, tabIndex));
            current = tabIndex + 1;
            // A tabSize of 0 makes the modulo throw ArithmeticException. With tabSize 4, a tab
            // after 0 characters adds 4 spaces, after 2 adds 2, and after 3 adds 1.
            for (int i= tabSize - output.length() % tabSize; i > 0; i--)
                output.append(' ');
        }
        
        if (current < text.length())
            output.append(text.substring(current));

        return output.toString();
    }
    
    /**
     * Wraps the input text so that it can fit within <code>maxColumn</code> 
     * number of characters.
     * 
     * <p>The final text that can be wrapped can be written as follows
     * (assuming <code>prefix</code> is not empty):</p>
     * 
     * <pre>
     * output ::= sequence_of_chars . line_break .
     *            (prefix . sequence_of_chars . line_break) *
     * </pre>
     * 
     * @param text Text to be wrapped.
     * @param maxColumn The maximum column at which the text will be wrapped. It 
     * must be greater than the length of the <code>prefix</code> string.
     * @param prefix An optional prefix that will be added right after line breaks.
     * It must not be <code>null</code> (it can have length zero, however). See above.
     * @param wrapAllowedAtChars A sequence of characters, at least one of which must
     * be hit in the input string so that it can be wrapped gracefully.
     * @param maxGracefulWrapBacktrace Maximum number of characters to backtrace
     * to find a good wrap location. If none is found, the line is broken
     * at the max column.
     * 
     * @return Text wrapped to fit <code>maxColumn</code> columns.
     */
    public static String wrap(String text,
    		int maxColumn, 
    		String prefix, 
    		String wrapAllowedAtChars,
    		int maxGracefulWrapBacktrace) {
    	// This check is required: with a prefix at least maxColumn long, columnPos would stay at
    	// or above maxColumn after every break, and the wrap loop would never end.
    	if (prefix.length() >= maxColumn) {
    		throw new IllegalArgumentException(
    				"Prefix is longer than max. column.");
    	}
    	
        StringBuffer output = new StringBuffer(text.length());
        int columnPos = 0;
        StringBuffer line = new StringBuffer();
        for (int inputTextPosition = 0; inputTextPosition < text.length(); inputTextPosition++) {
        	char chr = text.charAt(inputTextPosition);
        	if (chr != '\r') {
        		// An input newline resets the column and, unlike an inserted break, adds no
        		// prefix.
        		if (chr == '\n') {
        			columnPos = 0;
        			output.append(line);
        			output.append('\n');
        			line.setLength(0);
        		} else {
        			// This is a loop because, after a graceful break, the prefix plus the
        			// carried-over text can still reach maxColumn.
        			while (columnPos >= maxColumn) {
        				// Try to find some good breaking point. We can
        				// backtrace up to maxGracefulWrapBacktrace characters
        				// and see if there is a good candidate. Otherwise just
        				// treat it as if there was an allowed char
        				// at the maxColumn position.
        				int i = line.length() - 1;
        				// The scan never chooses index 0. A maxGracefulWrapBacktrace of 0 always
        				// forces a hard break.
        				int j = maxGracefulWrapBacktrace;
        				while (i > 0 && j > 0 && 
        						wrapAllowedAtChars.indexOf(line.charAt(i)) == -1) {
        					j--;
        					i--;        					
        				}
        				
        				if (j == 0 || i == 0) {
        					// Couldn't gracefully wrap. No good candidate character found
        					// within maxGracefulWrapBacktrace window.
        					columnPos = 0;
                			output.append(line);
                			output.append('\n');
                			if (prefix != null) {
                				output.append(prefix);
                				columnPos += prefix.length();
                			}
                			line.setLength(0);
        				} else {
		        			// Could gracefully wrap the text. i is pointing to the character 
        					// that can be treated as 'last word character'. We now flush line
        					// up to this character and add a line break.
		        			output.append(line.substring(0, i + 1));
		        			// The break character stays at the end of the flushed line. With
		        			// maxColumn 10 and a space allowed, "hello worl" followed by 'd'
		        			// flushes "hello " and the next line continues with "world".
		        			output.append('\n');
		        			columnPos = 0;
		        			if (prefix != null) {
		        				output.append(prefix);
		        				columnPos += prefix.length();
		        			}
		        			// Cut the rest of the line, replace it with its part and continue
		        			// from characters already splitted.
		        			String tmp = line.substring(i + 1);
		        			line.setLength(0);
		        			line.append(tmp);
		        			columnPos += line.length();
        				}
        			}
        			line.append(chr);
        			columnPos++;
        		}
        	}
        }
        // Any leftover text is appended without a trailing newline.
        output.append(line);
        
        return output.toString();
    }
}
