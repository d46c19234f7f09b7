package oracle.jdbc.driver;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for Oracle's JDBC thin driver, which cannot be had here; H2's TCP server stands in for
 * the database server. jdbc:oracle:thin:@host:port:sid becomes a connection to that H2 server's
 * database sid in Oracle mode, the user working in a schema of its own name. Each connection
 * provides what the agent queries: ALL_TABLES, ALL_TAB_COLUMNS and ALL_TRIGGERS (views over H2's
 * INFORMATION_SCHEMA), DBMS_ASSERT.QUALIFIED_SQL_NAME, and the anonymous UTL_TCP block that checks
 * that the database reaches the agent, carried out by opening that TCP connection.
 */
public class OracleDriver implements Driver
{
	private static final String URL_PREFIX = "jdbc:oracle:thin:@";

	private static final Pattern UTL_TCP_OPEN =
		Pattern.compile("utl_tcp\\.open_connection\\('([^']*)',\\s*(\\d+)\\)", Pattern.CASE_INSENSITIVE);

	private static final String IDENTIFIER = "([A-Za-z][A-Za-z0-9_$#]*|\"[^\"]+\")";
	private static final Pattern QUALIFIED_SQL_NAME =
		Pattern.compile("\\s*" + IDENTIFIER + "(\\." + IDENTIFIER + ")*(@" + IDENTIFIER + "(\\." + IDENTIFIER + ")*)?\\s*");

	private static final String[] DICTIONARY = {
		"CREATE VIEW IF NOT EXISTS PUBLIC.ALL_TABLES AS SELECT TABLE_SCHEMA AS OWNER, TABLE_NAME"
			+ " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA' AND TABLE_TYPE = 'BASE TABLE'",
		"CREATE VIEW IF NOT EXISTS PUBLIC.ALL_TAB_COLUMNS AS SELECT TABLE_SCHEMA AS OWNER, TABLE_NAME, COLUMN_NAME,"
			+ " ORDINAL_POSITION AS COLUMN_ID, DATA_TYPE, COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION) AS DATA_LENGTH"
			+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'",
		"CREATE VIEW IF NOT EXISTS PUBLIC.ALL_TRIGGERS AS SELECT TRIGGER_SCHEMA AS OWNER, TRIGGER_NAME,"
			+ " EVENT_OBJECT_TABLE AS TABLE_NAME, EVENT_MANIPULATION AS TRIGGERING_EVENT FROM INFORMATION_SCHEMA.TRIGGERS",
		"CREATE SCHEMA IF NOT EXISTS DBMS_ASSERT",
		"CREATE ALIAS IF NOT EXISTS DBMS_ASSERT.QUALIFIED_SQL_NAME FOR 'oracle.jdbc.driver.OracleDriver.qualifiedSqlName'",
	};

	static
	{
		try
		{
			DriverManager.registerDriver(new OracleDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * DBMS_ASSERT.QUALIFIED_SQL_NAME: returns the name when it is a qualified SQL name, else raises
	 * ORA-44004.
	 */
	public static String qualifiedSqlName(String name) throws SQLException
	{
		if (name == null || !QUALIFIED_SQL_NAME.matcher(name).matches())
			throw new SQLException("ORA-44004: invalid qualified SQL name", "44004", 44004);
		return name;
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(URL_PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		// Only the host:port:sid form is parsed. The Oracle thin driver also takes
		// @//host:port/service, which fails here.
		String[] hostPortSid = url.substring(URL_PREFIX.length()).split(":");
		String user = info.getProperty("user");
		Connection h2 = DriverManager.getConnection("jdbc:h2:tcp://" + hostPortSid[0] + ":" + hostPortSid[1] + "/"
			+ hostPortSid[2] + ";MODE=Oracle", user, info.getProperty("password"));
		String schema = "\"" + user.toUpperCase().replace("\"", "\"\"") + "\"";
		try (Statement stmt = h2.createStatement())
		{
			stmt.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
			stmt.execute("SET SCHEMA " + schema);
			stmt.execute("SET SCHEMA_SEARCH_PATH " + schema + ", PUBLIC");
			for (String sql : DICTIONARY)
				stmt.execute(sql);
		}
		return (Connection)Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {Connection.class},
			(proxy, method, args) -> {
				Object result = invoke(h2, method, args);
				if (method.getName().equals("createStatement"))
					return utlTcpStatement((Statement)result);
				return result;
			});
	}

	/** A statement that carries out the UTL_TCP block itself and hands every other call on to H2. */
	private static Statement utlTcpStatement(Statement h2)
	{
		return (Statement)Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {Statement.class},
			(proxy, method, args) -> {
				if (args != null && args.length == 1 && args[0] instanceof String && method.getName().startsWith("execute"))
				{
					Matcher m = UTL_TCP_OPEN.matcher((String)args[0]);
					if (m.find())
					{
						// The socket is opened from this JVM, whereas UTL_TCP connects from the
						// database host. Only statements from createStatement are handled.
						try (Socket socket = new Socket(m.group(1), Integer.parseInt(m.group(2))))
						{
						}
						catch (IOException e)
						{
							throw new SQLException("ORA-29260: network error: " + e.getMessage(), "99999", 29260);
						}
						return method.getReturnType() == boolean.class ? (Object)false : (Object)0;
					}
				}
				return invoke(h2, method, args);
			});
	}

	private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable
	{
		try
		{
			return method.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
