package org.sydalio.util.sql;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.sydalio.util.exception.WrappedException;
import org.sydalio.util.time.ElapsedTimeTimer;

/**
 * This class accepts SQL script files and applies them to the database
 * specified by given JDBC URL, using given connection properties (such
 * as user name/password and others supported by the driver). This is 
 * a very simple SQL scripting tool.
 */
public class SimpleSQLScriptRunner {
    
    /** Established connection for subsequent running SQL scripts. */
    Connection connection;

    /**
     * A constructor accepting an instance of {@link Connection} for
     * subsequent use. All subsequent statements are executed within
     * that connection.
     * 
     * @param connection
     */
    public SimpleSQLScriptRunner(Connection connection) {
        // Rejecting null here means process never has to check the connection.
        if (connection == null) {
            throw new IllegalArgumentException(
            "Connection argument cannot be null.");
        }
        this.connection = connection;
    }
    
    /**
     * Connect to the database.
     * 
     * @param driverClassName The name of a java class of the JDBC driver.
     * @param connectionURL A JDBC URL to connect to the database.
     * @param connectionProperties Properties passed to the driver (at least user/password
     * may be necessary).
     * @throws WrappedException A wrapped {@link ClassNotFoundException}, 
     * {@link InstantiationException}, {@link IllegalAccessException} (when 
     * initializing JDBC driver), {@link SQLException} (from JDBC subsystem).
     */
    public SimpleSQLScriptRunner(
       String driverClassName, 
       String connectionURL, 
       Properties connectionProperties) throws WrappedException {

        // The driver class is loaded first, so DriverManager can find a registered driver for the
        // URL when connecting.
        initializeDriver(driverClassName);
        try {
        	// The SQLException is wrapped so that this constructor declares only WrappedException.
        	initializeConnection(connectionURL, connectionProperties);
        } catch (SQLException ex) {
        	throw new WrappedException("Cannot initialize connection.", ex);
        }
    }

    /** Initializes the connection to the JDBC database. */
    protected void initializeConnection(String connectionURL, Properties connectionProperties) throws SQLException {
        // process never closes the connection; whoever creates the runner owns it, and main
        // closes the one it opens.
        connection = DriverManager.getConnection(connectionURL, connectionProperties);
    }
    
    /** 
     * Initializes JDBC driver. Should be called before connecting. 
     * @param driverClassName The name of a java class of the JDBC driver.
     */
    protected void initializeDriver(String driverClassName) throws WrappedException {
        try {
            Class driverClass = Class.forName(driverClassName);
            // Class.forName has already run static initialization. newInstance also needs an
            // accessible no-argument constructor; without one it throws InstantiationException or
            // IllegalAccessException.
            driverClass.newInstance();
        } catch (ClassNotFoundException e) {
            throw new WrappedException(
                "Driver class could not be loaded: " + driverClassName, e);
        } catch (IllegalAccessException e) {
            throw new WrappedException(
                "Driver class could not be initialized: " + driverClassName, e);
        } catch (InstantiationException e) {
            throw new WrappedException(
                "Driver class could not be initialized: " + driverClassName, e);
        }
    }
    
    /**
     * Parses an SQL statement script accepted from the given reader and 
     * runs them against the opened JDBC connection. The output is also written
     * to the given Writer object so that it can be displayed on the screen 
     * or saved to the file.
     * 
     * @param sqlScript A reader with SQL script to parse and execute.
	 * @param outputStream Output messages are sent to this object.
	 * @param abortOnError If <code>true</code>, all errors are fatal and
	 * abort processing by throwing exception. If <code>false</code>, 
	 * statement errors are logged to the output and processing continues.
     */
    public void process(Reader sqlScript, Writer outputStream, boolean abortOnError)
                throws IOException, ParsingException, SQLException {
        // The timer starts before parsing, so the reported time covers parsing, execution and
        // output writing.
        ElapsedTimeTimer timer = new ElapsedTimeTimer();
        int statements = 0;
        String sql;
        SQLScriptParser parser = new SQLScriptParser(sqlScript);
        // The loop ends when the parser has no more text. An unterminated trailing statement
        // raises ParsingException, whatever abortOnError says.
        while((sql = parser.nextStatement()) != null) {
            // This counts every parsed statement, including failed ones when abortOnError is
            // false.
            statements++;
            outputStream.write("Parsed Statement ending at line: " + parser.getCurrentLineNumber());
            outputStream.write("\n>>\n" + sql.trim());
            outputStream.write("\n<<\n\n");

            // statement starts as null so the finally block closes only one that was actually
            // created.
            Statement statement = null;
            try {
	            statement = connection.createStatement();
	            statement.execute(sql.trim());
	            ResultSet results = statement.getResultSet();
	            // In JDBC, an update count of -1 means the result is a ResultSet or there is no
	            // result; toString prints "No Result" for the latter. Only the first result is
	            // inspected.
	            int updateCount = statement.getUpdateCount();
	            if (updateCount == -1) {
	                outputStream.write("Query result: " + toString(results) + "\n");
	            } else {
	                outputStream.write("Update count: " + updateCount + "\n");
	            }
	            // Closing the statement in finally also closes its ResultSet, so this close runs
	            // only on success.
	            if (results != null)
	                results.close();
			} catch (SQLException e) {
			    // The error is written before any rethrow, so the log records it even when
			    // aborting.
			    outputStream.write("ERROR EXECUTING STATEMENT: " + e.toString() + "\n");
			    if (abortOnError)
			        throw e;
			} finally {
	            // A SQLException from close is outside the catch, so it propagates even when
	            // abortOnError is false.
	            if (statement != null)
	                statement.close();
			}
        }
        // This is reached only if no statement aborted the run. The output is not flushed here.
        outputStream.write("\n" + statements + " statements executed in " + 
                timer.elapsedString() + " seconds.\n");
    }

    /**
     * Formats a result set as text.
     * 
     * @param r Result set.
     * @return Column labels and rows, tab-separated.
     * @throws SQLException
     */
   private String toString(ResultSet r) throws SQLException {
       if (r == null)
           return "No Result";
       
   		ResultSetMetaData m = r.getMetaData();
   		int col = m.getColumnCount();
   		StringBuffer strbuf = new StringBuffer();
   		for (int i = 1; i <= col; i++) {
   			// Every label, including the last, is followed by a tab; two columns give "A\tB\t\n".
   			strbuf = strbuf.append(m.getColumnLabel(i) + "\t");
   		}
   		strbuf = strbuf.append("\n");
   		// This consumes the rows of the result set.
   		while (r.next()) {
   			for (int i = 1; i <= col; i++) {
   				String value = r.getString(i);
   				if (r.wasNull())
   					value = "(null)";
   				strbuf = strbuf.append(value + "\t");
   			}
   			strbuf = strbuf.append("\n");
   		}
   		return strbuf.toString();
   	}

    /**
     * A command line entry point.
     * 
     * @param args
     */
    public static void main(String[] args) {
        String driverClass = null;
        String url = null;
        Reader script = null;
        Writer output = null;
        Properties props = new Properties();
        boolean abortOnError = true; // by default.
        boolean debug = false;

        try {
	        // Option names are case-insensitive. Options that take a value advance i; a missing
	        // value throws ArrayIndexOutOfBoundsException, which is handled below.
	        for (int i=0;i<args.length;i++) {
	            if ("-driver".equalsIgnoreCase(args[i])) {
	                driverClass = args[++i];
	            } else if ("-url".equalsIgnoreCase(args[i])) {
	                url = args[++i];
	            } else if ("-help".equalsIgnoreCase(args[i]) || "--help".equalsIgnoreCase(args[i])) {
	                displayHelp();
	                // Options after -help are not examined.
	                return;
	            } else if ("-script".equalsIgnoreCase(args[i])) {
	                try {
	                    script = new FileReader(args[++i]);
	                } catch (IOException e) {
	                    // i has already been advanced, so args[i] is the file name.
	                    System.err.println("Cannot open script file: " + args[i]);
	                    return;
	                }
	                
	            } else if ("-output".equalsIgnoreCase(args[i])) {
	                try {
	                    output = new FileWriter(args[++i]);
	                } catch (IOException e) {
	                    System.err.println("Cannot open output file: " + args[i]);
	                    return;                
	                }
	            } else if ("-ignoreErrors".equalsIgnoreCase(args[i])) {
	                abortOnError = false;
	            } else if ("-debug".equalsIgnoreCase(args[i])) {
	                debug = true;
	            } else if (args[i].indexOf('=') > 0) {
	                String name = args[i].substring(0, args[i].indexOf('='));
	                String value = args[i].substring(args[i].indexOf('=') + 1);
	                props.put(name, value);
	            } else {
	                System.err.println("Unrecognized option: " + args[i]);
	                System.err.println("Invoke program with '--help' option for more info.");
	                return;
	            }
	        }
        } catch (ArrayIndexOutOfBoundsException e) {
            // The last option is the one missing its value.
            System.err.println("Too few arguments for option: " + args[args.length - 1]);
            return;
        }

        if (driverClass == null) {
            System.err.println("Driver class must be specified.");
            return;
        }
        
        if (url == null) {
            System.err.println("JDBC connection URL must be specified.");
            return;
        }

        // Without -script or -output, standard input and standard output are used with the
        // platform default charset.
        if (script == null) 
            script = new InputStreamReader(System.in);
        if (output == null)
            output = new OutputStreamWriter(System.out); 

        // Go ahead with processing.
        try {
            // Every failure, including parsing and SQL errors, is reported by its message only;
            // the stack trace needs -debug.
            SimpleSQLScriptRunner self = new SimpleSQLScriptRunner(
                driverClass, url, props);
            try {
                self.process(script, output, abortOnError);
            } finally {
                self.connection.close();
            }
        } catch (Exception e) {
            System.err.println("An error occurred: " + e.getMessage());
            if (debug)
                e.printStackTrace();
        } finally {
            try {
                // The writers buffer their text, so without this flush the report could be lost.
                // Standard input and output stay open; files named by -script and -output are closed.
                output.flush();
                if (output instanceof FileWriter)
                    output.close();
                if (script instanceof FileReader)
                    script.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
    
    /** 
     * Displays help on command line options.
     */
    public static void displayHelp() {
        System.out.println("Script runner command-line options:");
        System.out.println("   -driver [JDBC driver class name]");
        System.out.println("   -url    [JDBC URL to connect to]");
        System.out.println("   -script [file name]");
        System.out.println("           This is the SQL script to be executed. If not given, standard input");
        System.out.println("           is processed.");
        System.out.println("   -output [File to write output to]");
        System.out.println("           A file where logging information is printed. Standard output is used");
        System.out.println("           by default.");
        System.out.println("   -ignoreErrors");
        System.out.println("           If set, execution of the script continues after an error.");
        System.out.println("   name=value name=value [...]");
        System.out.println("           Optional properties passed to JDBC driver. May include password and");
        System.out.println("           user name required to log into the database.");
    }
}
