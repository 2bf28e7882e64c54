/*
 * Checks how SQLScriptParser splits a script at semicolons, dropping comments and empty statements
 * but keeping semicolons and dashes inside quotes, and how it reports line numbers and an
 * unterminated last statement.
 */
package org.sydalio.util.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

public class SQLScriptParserTest {
	@Test
	public void splitsStatementsWithLineNumbers() throws Exception {
		SQLScriptParser parser = new SQLScriptParser(new StringReader(
				"select 1; -- one; two\n-- c2\nselect a-b from t;;\n"
				+ "select \"x;\"\"y\" from t; select 'it''s; --' from t;\n-- end"));
		assertEquals("select 1", parser.nextStatement());
		assertEquals(0, parser.getCurrentLineNumber());
		// The space before the comment and both newlines stay while the comment text goes, ;;
		// yields no empty statement, and lines count from zero.
		assertEquals(" \n\nselect a-b from t", parser.nextStatement());
		assertEquals(2, parser.getCurrentLineNumber());
		assertEquals("\nselect \"x;\"\"y\" from t", parser.nextStatement());
		assertEquals(3, parser.getCurrentLineNumber());
		assertEquals(" select 'it''s; --' from t", parser.nextStatement());
		assertNull(parser.nextStatement());
		assertEquals(4, parser.getCurrentLineNumber());
	}

	@Test
	public void rejectsUnterminatedStatement() throws Exception {
		SQLScriptParser parser = new SQLScriptParser(new StringReader("select 1;\nselect 2"));
		assertEquals("select 1", parser.nextStatement());
		try {
			parser.nextStatement();
			fail("An unterminated statement should be rejected.");
		} catch (ParsingException e) {
			// The newline after select 1; stays part of the rejected text.
			assertEquals("Unterminated statement at the end of stream: \nselect 2", e.getMessage());
		}
	}
}
