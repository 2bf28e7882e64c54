/*
 * Runs scripts against in-memory H2 databases, through main with command-line options and through
 * process on a caller's connection, and checks the report text: update counts, query rows, echoed
 * statements, errors and the statement total. The last test checks what main writes to standard
 * error for bad command lines.
 */
package org.sydalio.util.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleSQLScriptRunnerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainRunsScriptFileAndWritesResults() throws Exception {
		File script = folder.newFile("script.sql");
		File output = new File(folder.getRoot(), "output.txt");
		Files.writeString(script.toPath(), "create table person (id int, name varchar(20));\n"
				+ "insert into person values (1, 'Ada');\n"
				+ "insert into person values (2, null);\n"
				+ "select id, name from person order by id;\n");
		SimpleSQLScriptRunner.main(new String[] {"-driver", "org.h2.Driver", "-url", "jdbc:h2:mem:main",
				"-script", script.getPath(), "-output", output.getPath()});
		String text = Files.readString(output.toPath());
		assertTrue(text, text.contains("Update count: 0\n"));
		// With limit -1 trailing empty parts are kept, so three parts means exactly two single-row
		// updates, one per insert.
		assertEquals(text, 3, text.split("Update count: 1\n", -1).length);
		// H2 upper-cases unquoted column names; each header and cell ends with a tab, and a null
		// cell prints as (null).
		assertTrue(text, text.contains("Query result: ID\tNAME\t\n1\tAda\t\n2\t(null)\t\n"));
		// The select is on the fourth line, reported as 3 because lines count from zero.
		assertTrue(text, text.contains("Parsed Statement ending at line: 3\n>>\nselect id"));
		assertTrue(text, text.contains("\n4 statements executed in "));
	}

	@Test
	public void processOnCallersConnectionAbortsOrGoesOn() throws Exception {
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:caller");
		SimpleSQLScriptRunner runner = new SimpleSQLScriptRunner(connection);
		String script = "create table t (id int);\ninsert into missing values (1);\ninsert into t values (1);\n";
		StringWriter output = new StringWriter();
		try {
			// With true the failing insert into missing stops the run and its SQLException reaches
			// the caller, so the last insert is never echoed.
			runner.process(new StringReader(script), output, true);
			fail("The failing statement should abort the run.");
		} catch (SQLException e) {
			assertTrue(output.toString().contains("ERROR EXECUTING STATEMENT: " + e));
			assertTrue(output.toString().indexOf("insert into t") < 0);
		}
		output = new StringWriter();
		// Cutting at the first newline drops create table, since t still exists on this
		// connection; with false the error is written and the run goes on, counting both
		// statements.
		runner.process(new StringReader(script.substring(script.indexOf('\n'))), output, false);
		assertTrue(output.toString().contains("ERROR EXECUTING STATEMENT: "));
		assertTrue(output.toString().contains("Update count: 1\n\n2 statements executed"));
		connection.close();
	}

	@Test
	public void mainReportsBadCommandLines() {
		assertEquals("Driver class must be specified.", mainErrors("-url", "jdbc:h2:mem:x"));
		assertEquals("JDBC connection URL must be specified.", mainErrors("-driver", "org.h2.Driver"));
		assertTrue(mainErrors("-bogus").startsWith("Unrecognized option: -bogus"));
		assertEquals("Too few arguments for option: -url", mainErrors("-driver", "org.h2.Driver", "-url"));
		assertEquals("An error occurred: Driver class could not be loaded: no.such.Driver",
				mainErrors("-driver", "no.such.Driver", "-url", "jdbc:h2:mem:x"));
	}

	/** Runs main and returns the first line it writes to standard error. */
	private static String mainErrors(String... args) {
		// Standard error is restored in finally, so a throwing main cannot leave it redirected.
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			SimpleSQLScriptRunner.main(args);
		} finally {
			System.setErr(err);
		}
		// \R matches any line break; if nothing was written the result is an empty string.
		return captured.toString().split("\\R")[0];
	}
}
