/*
 * Wraps one Oracle JDBC connection for an agent. init() only records host, SID, port, user,
 * password and login mode; the connection is opened lazily by reConnect(), which executeQuery(),
 * executeDDL(), the connectivity check and name validation call first, and which rebuilds m_conn
 * when the settings have changed. Queries go through executeQuery(), whose ResultSet callers read
 * with getColumnVal() and then close, while DDL such as dropping packages or triggers goes through
 * executeDDL() after the database has validated the name. Failures are mostly reported through the
 * shared m_error object rather than exceptions, so callers check m_error.m_hResult after a null or
 * zero result. Auto-commit is off, so changes need commit() or rollback().
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

public class TCJDBCServices
{
	/**
	 * Counts USER_OBJECTS rows of type PACKAGE with the given name on the supplied connection, so
	 * only packages owned by the connected user count; returns true when the count is anything
	 * other than "0". A zero count is recorded in m_error as the UTL_TCP-disabled error, and a
	 * SQLException is recorded as the check-failed code with its SQL state and vendor code.
	 */
	private boolean packageExists(Connection conn, String packageName)
	{
		String sql = "SELECT COUNT(OBJECT_NAME) AS CNT FROM USER_OBJECTS WHERE OBJECT_NAME= '%1' AND OBJECT_TYPE='PACKAGE'";
		ResultSet rs = null;
		
		// Single quotes are doubled so the name stays inside the literal, e.g. O'K becomes 'O''K'.
		sql = sql.replace("%1", packageName.replace("'", "''"));
		
		if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::packageExists  packageName =  " + sql);
		
		try
		{
			Statement stmt = conn.createStatement();

			rs = stmt.executeQuery(sql);

			if (rs != null)
			{
				// COUNT without GROUP BY always yields exactly one row, so a single next() reaches
				// it; CNT is then read back as a string such as "1".
				rs.next();

				String count = getColumnVal(rs, "CNT");
				
				if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::packageExists  count =  " + count);
				
				if (!count.equals("0"))
					return true;
				
				m_error.m_errorMsg = TCLanguage.MSG_UTL_TCP_DISABLED;
				m_error.m_hResult = TCErrors.E_ORAGENT_UTL_TCP_DISABLED;
				m_error.m_sqlState = "0";
				m_error.m_sqlErrorCode = 0;
				
				if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::packageExists  executeQuery no UTL_TCP found ");
			}
			else
			{
				m_error.m_errorMsg = TCLanguage.MSG_UTL_TCP_DISABLED;
				m_error.m_hResult = TCErrors.E_ORAGENT_UTL_TCP_DISABLED;
				m_error.m_sqlState = "0";
				m_error.m_sqlErrorCode = 0;
				
				if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::packageExists  executeQuery failed: rs null ");
			}
		}
		catch (SQLException e)
		{
			if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::packageExists  executeQuery failed: " + e.getMessage() + " SQL State: " + e.getSQLState() + " Error code:" + e.getErrorCode());
			
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_UTL_TCP_CHECK_FAILED;
			m_error.m_sqlState = e.getSQLState();
			m_error.m_sqlErrorCode = e.getErrorCode();
		}
		
		return false;
	}
	
	/**
	 * Asks the database server itself to open and immediately close a TCP connection through
	 * UTL_TCP to hostName:port, so success shows that the database host can reach that address. A
	 * host name containing a quote is rejected with a RuntimeException before it is spliced into
	 * the PL/SQL string literal. Any SQLException from the block, such as a refused connection, is
	 * stored in m_error with its vendor code and turns into false.
	 */
	private boolean checkConnectivity(Connection conn, String hostName, int port, java.sql.SQLException[] ex)
	{
		if (hostName.contains("'"))
			throw new RuntimeException("ERR Invalid character in the host name");
		
		String sql = "DECLARE\nconn utl_tcp.connection;\nBEGIN\nconn := utl_tcp.open_connection('%1', %2);\nutl_tcp.close_connection(conn);\nEND;\n";
		
		// For host agent1 and port 5000 the call in the block becomes
		// utl_tcp.open_connection('agent1', 5000).
		sql = sql.replaceAll("%1", hostName);
		sql = sql.replaceAll("%2", String.valueOf(port));
		
		try (Statement stmt = conn.createStatement())
		{
			stmt.executeUpdate(sql);
		}
		catch (SQLException e)
		{
			if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::checkConnectivity  executeUpdate failed: " + e.getMessage() + " SQL State: " + e.getSQLState() + " Error code:" + e.getErrorCode());
			
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTCOMMIT;
			m_error.m_sqlState = e.getSQLState();
			m_error.m_sqlErrorCode = e.getErrorCode();
			
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Appends the vendor code from m_error with an ORA- prefix, unpadded, so 942 becomes ORA-942,
	 * plus the stored message. It reads whatever the last failing call left in m_error, so it must
	 * run right after that failure.
	 */
	private void formatLastConnectibityError(StringBuilder errCode, StringBuilder errMsg)
	{
		errCode.append("ORA-" + m_error.m_sqlErrorCode);
    	errMsg.append(m_error.m_errorMsg);
	}
	
	/**
	 * Returns 0 on every path; the outcome is in canConnect[0] and, on failure, in the text
	 * appended to errCode and errMsg. When no connection can be made, canConnect[0] is left
	 * untouched and the connect error is formatted instead.
	 */
	public long checkOracleToAgentConnectivity(String hostName, int port, Boolean []canConnect, StringBuilder errCode, StringBuilder errMsg)
	{
		long err = 0;
		Boolean exists = false;
		
		if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::checkOracleToAgentConnectivity");
		
		err = reConnect(10);
		
		if (err != 0)
		{
			formatLastConnectibityError(errCode,errMsg);
			if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::checkOracleToAgentConnectivity reConnect failed  " + err);
			return 0;
		}
		
		java.sql.SQLException isSQLErr[] = new java.sql.SQLException[1];
		
		canConnect[0] = checkConnectivity(m_conn, hostName, port, isSQLErr);
		
		if (!canConnect[0])
			formatLastConnectibityError(errCode, errMsg);
		
		if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::checkOracleToAgentConnectivity Query executed SUCCESSFULLY!");

		return 0;
	}


	/**
	 * Returns -1 rather than throwing for a null result set or a metadata error, with the reason
	 * in m_error; otherwise the column count.
	 */
	public int getColumnCount(ResultSet rs)
	{
		ResultSetMetaData rsmd = null;
		int nColCount = 0;
		
		m_error.m_hResult = 0;
		
		if (rs == null)
		{
			m_error.m_hResult = TCErrors.E_INVALIDARG;
			m_error.m_errorMsg = TCLanguage.MSG_INVALIDARG;
			return -1;
		}

		try {
			rsmd = rs.getMetaData();

			nColCount = rsmd.getColumnCount();
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTGETMETADATA;
			m_error.m_errorMsg = e.getMessage();
			return -1;
		}

		return nColCount;
	}

	/**
	 * Looks the column up by label with findColumn and reads it as a string from the current row.
	 * A null return is ambiguous: it can be an SQL NULL with m_hResult still 0, or a failure such
	 * as an unknown name with m_hResult set, so callers that care must check m_error.
	 */
	public String getColumnVal(ResultSet rs, String colName)
	{
		Integer colNumber = 0;

		m_error.m_hResult = 0;
		
		if (rs == null || colName == null)
		{
			m_error.m_hResult = TCErrors.E_INVALIDARG;
			m_error.m_errorMsg = TCLanguage.MSG_INVALIDARG;
			return null;
		}

		try {
			colNumber = rs.findColumn(colName);
			
			return rs.getString(colNumber);
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_hResult = TCErrors.E_ORAGENT_NOCOLUMNNAMEORDBAERROR;
			m_error.m_errorMsg = e.getMessage();
		}

		return null;
	}

	/**
	 * Builds one tab-separated line per column of the owner's table, e.g. "1\tID\tNUMBER\t22\r\n",
	 * in whatever order the database returns since there is no ORDER BY. Both names are matched
	 * exactly as given. Returns null when the query fails, a row cannot be read, or nothing
	 * matches.
	 */
	public String getTableColumns(String tableName, String owner)
	{
		String sql  = "SELECT * FROM ALL_TAB_COLUMNS WHERE TABLE_NAME='%1' and OWNER='%2'";
		String retVal = null;
		ResultSet rs = null;
		
		m_error.m_hResult = 0;
		
		sql = sql.replace("%1", tableName.replace("'", "''"));
		sql = sql.replace("%2", owner.replace("'", "''"));
		
		rs = executeQuery(sql);
		
		if (rs == null)
			return null;
		
		try {
			if (rs != null)
			{
				while(rs.next())
				{
					String colId = getColumnVal(rs, "COLUMN_ID");
					String colName = getColumnVal(rs, "COLUMN_NAME");
					String dataType = getColumnVal(rs, "DATA_TYPE");
					String dataLength = getColumnVal(rs, "DATA_LENGTH");
		
					// retVal starts null so that a query with no rows returns null rather than an
					// empty string.
					if (retVal == null)
						retVal = new String();
					
					retVal = retVal + colId;
					retVal = retVal + "\t";
					retVal = retVal + colName;
					retVal = retVal + "\t";
					retVal = retVal + dataType;
					retVal = retVal + "\t";
					retVal = retVal + dataLength;
					retVal = retVal + "\r\n";
				}
			}
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_hResult = TCErrors.E_ORAGENT_DBAERROR;
			m_error.m_errorMsg = e.getMessage();

			return null;
		}
		
		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (java.sql.SQLException e) 
			{
			}
		}
		
		return retVal;
	}

	/**
	 * Lists every table visible to the user as OWNER\TABLE_NAME lines sorted by owner, e.g.
	 * "SYS\DUAL\r\n"; null when nothing is visible or on failure.
	 */
	public String getTables()
	{
		String sql  = "SELECT * FROM ALL_TABLES ORDER BY OWNER";
		String retVal = null;
		ResultSet rs = null;
		
		m_error.m_hResult = 0;
		
		rs = executeQuery(sql);
		
		if (rs == null)
			return null;
		
		try {
			if (rs != null)
			{
				while(rs.next())
				{
					String owner = getColumnVal(rs, "OWNER");
					String tableName = getColumnVal(rs, "TABLE_NAME");
		
					if (retVal == null)
						retVal = new String();
					
					retVal = retVal + owner;
					retVal = retVal + "\\";
					retVal = retVal + tableName;
					retVal = retVal + "\r\n";
				}
			}
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_hResult = TCErrors.E_ORAGENT_DBAERROR;
			m_error.m_errorMsg = e.getMessage();

			return null;
		}
		
		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (java.sql.SQLException e) 
			{
			}
		}
		
		return retVal;
	}
	
	/**
	 * Gives host:sid:port, e.g. db1:ORCL:1521; the order differs from the JDBC URL built in
	 * connect(), which puts the port before the SID.
	 */
	public String connectionString()
	{
		StringBuffer connectionString = new StringBuffer();

		connectionString.append(m_host);
		connectionString.append(":");
		connectionString.append(m_sid);
		connectionString.append(":");
		connectionString.append(m_port);

		return connectionString.toString();
	}

	/**
	 * Only records settings; nothing connects until the next reConnect(). The current values
	 * become the old ones for connectionChanged(); on the first call the empty strings and -1 make
	 * any real settings compare as changed. Always returns 0.
	 */
	public long init(String host, int port, String sid, String user, String pass, int loginAs)
	{
		if (m_host == null)
		{
			m_OldHost = "";
			m_OldSid = "";
			m_OldUser = "";
			m_OldPass = "";
			m_OldPort = -1;
			m_OldLoginAs = -1;
		}
		else
		{
			m_OldHost = m_host;
			m_OldSid = m_sid;
			m_OldUser = m_user;
			m_OldPass = m_pass;
			m_OldPort = m_port;
			m_OldLoginAs = m_loginAs;
		}

		m_host = host;
		m_sid = sid;
		m_user = user;
		m_pass = pass;
		m_port = port;
		m_loginAs = loginAs;
		
		m_bCredsChanged = true;

		return 0;
	}
	
	/**
	 * Prints the query's column names and then up to numRowsLimit rows to standard output,
	 * tab-separated, with SQL NULLs printed as null. Returns 0 on success or the m_error code when
	 * the query or reading fails.
	 */
	public long showRS(String sqlQuery, int numRowsLimit)
	{
		ResultSet   rs = null;

		m_error.m_hResult = 0;
		
		rs = executeQuery(sqlQuery);

		if (rs == null)
		{
			return m_error.m_hResult;
		}

		if (rs == null)
		{
			m_error.m_hResult = TCErrors.E_INVALIDARG;
			m_error.m_errorMsg = TCLanguage.MSG_INVALIDARG;
			return -1;
		}

		ResultSetMetaData	rsmd = null;
		int nColCount = 0;
		
		try {
			rsmd = rs.getMetaData();

			nColCount = rsmd.getColumnCount();
			
			for (int i = 1; i <= nColCount; i++)
				System.out.print(rsmd.getColumnName(i) + "\t");;

			System.out.println("");
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTCONNECT;
			return m_error.m_hResult;
		}

		try
		{
			// A limit of 5 prints up to 5 rows. A limit of 0 or less prints none.
			while (rs.next() && numRowsLimit-- > 0)
			{
				for (int j = 1; j <= nColCount; j++)
				{
					System.out.print(rs.getString(j));
					System.out.print("\t");
				}

				System.out.println("");
			}
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTCONNECT;
			return m_error.m_hResult;
		}
		finally
		{
			// Runs after the row loop whether it finished or threw, so the result set is closed on
			// that early return too.
			try
			{
				rs.close();
			}
			catch (java.sql.SQLException e)
			{
			}
		}
		
		return 0;
	}


	private long connect()
	{
	    m_conn = null;
		m_error.m_hResult = 0;
		
		if (m_host == null || m_host.length() == 0)
		{
			m_error.m_errorMsg = TCLanguage.MSG_UNEXPECTED;
			m_error.m_hResult = TCErrors.E_UNEXPECTED;
			return m_error.m_hResult;
		}

		if (m_sid == null || m_sid.length() == 0)
		{
			m_error.m_errorMsg = TCLanguage.MSG_UNEXPECTED;
			m_error.m_hResult = TCErrors.E_UNEXPECTED;
			return m_error.m_hResult;
		}

		if (m_user == null || m_user.length() == 0)
		{
			m_error.m_errorMsg = TCLanguage.MSG_UNEXPECTED;
			m_error.m_hResult = TCErrors.E_UNEXPECTED;
			return m_error.m_hResult;
		}
		
		StringBuffer connectionInfo = new StringBuffer();

		connectionInfo.append("jdbc:oracle:thin:@");
		connectionInfo.append(m_host);
		connectionInfo.append(":");
		connectionInfo.append(m_port);
		connectionInfo.append(":");
		connectionInfo.append(m_sid);

		try
		{
			Class.forName("oracle.jdbc.driver.OracleDriver");
		}
		catch (ClassNotFoundException e)
		{
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTLOADORADRIVER;
			return m_error.m_hResult;
		}

		try
		{
			Properties props = new Properties();
			
			props.put("user", m_user);
			props.put("password", m_pass);
			
			// SYSDBA and SYSOPER are requested through the driver's internal_logon property; any
			// other mode logs in as a normal user.
			if (m_loginAs == TCEVENTCONFIG.LOGIN_AS_SYSDBA)
			{
				props.put ("internal_logon", "sysdba");
			}
			else if (m_loginAs == TCEVENTCONFIG.LOGIN_AS_SYSOPER)
			{
				props.put ("internal_logon", "sysoper");
			}
			
			m_conn = DriverManager.getConnection(connectionInfo.toString(), props);
			m_conn.setAutoCommit(false);
		}
		catch (SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_errorMsg = e.getMessage();
			m_error.m_sqlErrorCode = e.getErrorCode();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTCONNECT;
			return m_error.m_hResult;
		}
		
		return 0;
	}


	/**
	 * Compares host, SID, port, user and login mode with the values saved by the previous init();
	 * true if any differ.
	 */
	private boolean connectionChanged()
	{
		if (m_host.compareTo(m_OldHost) == 0 &&
			m_sid.compareTo  (m_OldSid) == 0 &&
			m_port == m_OldPort &&
			m_user.compareTo  (m_OldUser) == 0 &&
			m_loginAs == m_OldLoginAs)
			return false;

		return true;
	}

	/**
	 * Reuses the open connection unless init() has since set m_bCredsChanged with a host, SID,
	 * port, user or login mode that differs from the previous values. In every other case,
	 * including an exception from isClosed(), m_conn is closed and rebuilt. The flag is cleared
	 * before the attempts.
	 */
	private long reConnect(int retries)
	{
		long err = 0;
        
		m_error.m_hResult = 0;
        
        try {
			if (m_conn != null && !m_conn.isClosed())
				if (!m_bCredsChanged || !connectionChanged())
					return 0;
		}
        catch (java.sql.SQLException e) 
        {
        }
        
        disconnect();
        m_conn = null;
        // Cleared before connecting; if every attempt fails m_conn stays null, so the next call
        // still rebuilds.
        m_bCredsChanged = false;
        
		// retries-- >= 0 runs retries + 1 times: with 10, connect() is tried 11 times, stopping at
		// the first success, with no delay between attempts.
		while (retries-- >= 0)
		{
			err = connect();
			
			if (err == 0)
				break;
		}

		// The caller gets the generic connect error; the detail from the last attempt stays in
		// m_error.
		if (err != 0)
		{
			return TCErrors.E_ORAGENT_CANNOTCONNECT;
		}

		return 0;
	}

	/**
	 * A SQLException still returns 0, so callers must check m_error.m_hResult. E_ORAGENT_NOTCONNECTED means
	 * there is no open connection.
	 */
	public long commit()
	{
        m_error.m_hResult = 0;
        
        try {
			if (m_conn != null && !m_conn.isClosed())
			{
				m_conn.commit();
			}
			else
			{
				return TCErrors.E_ORAGENT_NOTCONNECTED;
			}
		}
        catch (java.sql.SQLException e) 
		{
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTCOMMIT;
			m_error.m_sqlState = e.getSQLState();
		}
    	
		return 0;
	}

	/**
	 * Mirrors commit(): returns E_ORAGENT_NOTCONNECTED without an open connection, and 0 even when
	 * rollback throws, with the cause and the CANNOTCOMMIT code in m_error.
	 */
	public long rollback()
 	{
		m_error.m_hResult = 0;
		
		try {
			if (m_conn != null && !m_conn.isClosed())
			{
				m_conn.rollback();
			}
			else
			{
				return TCErrors.E_ORAGENT_NOTCONNECTED;
			}
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTCOMMIT;
			m_error.m_sqlState = e.getSQLState();
		}
		
		return 0;
	}

	/**
	 * Unlike the private overload, searches ALL_SOURCE, so a package of any owner visible to the
	 * user counts, matched exactly as given. A query failure returns false with m_error set, the
	 * same value as a missing package.
	 */
	public boolean packageExists(String pkgName)
	{
		String sql  = "SELECT * FROM ALL_SOURCE WHERE TYPE='PACKAGE' AND NAME='%1'";
		boolean bRetValue = false;
		ResultSet rs = null;
		
		m_error.m_hResult = 0;
		
		sql = sql.replace("%1", pkgName.replace("'", "''"));
		
		rs = executeQuery(sql);
		
		if (rs == null)
			return false;
		
		try
		{
			bRetValue = rs.next();    // a row means the package source exists
			rs.close();
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTCREATESTATEMENT;
		}
		return bRetValue;
	}

	/**
	 * Both names are upper-cased before quoting, e.g. trg_a becomes 'TRG_A', so names stored in
	 * lower or mixed case never match. Misses and failures are logged through TCSynchronizedOutput
	 * even when debug output is off.
	 */
	public boolean triggerExists(String triggerName, String owner)
	{
		boolean bRetValue = false;
		ResultSet rs = null;
		
		m_error.m_hResult = 0;
		
		String sql  = "SELECT * FROM ALL_TRIGGERS WHERE TRIGGER_NAME='"+triggerName.toUpperCase().replace("'", "''")+"' AND OWNER='"+owner.toUpperCase().replace("'", "''")+"'";
		
		rs = executeQuery(sql);
		
		if (rs == null)
		{
			TCSynchronizedOutput.display("TCJDBCServices Cannot execute query = " + sql);
			
			return false;
		}
		
		try
		{
			bRetValue = rs.next();    // a row means the trigger exists
			rs.close();
			
			if (!bRetValue)
			{
				TCSynchronizedOutput.display("TCJDBCServices Query returned no results = " + sql);
			}
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTCREATESTATEMENT;
			TCSynchronizedOutput.display("Query returned no results = " + sql + " " + m_error.m_sqlState + " " + m_error.m_errorMsg);
		}
		return bRetValue;
	}

	/**
	 * Returns TRIGGER_BODY from the first matching row only; the name is neither upper-cased nor
	 * filtered by owner, so with the same name under several owners the row used depends on the
	 * database's order. A failure while moving to that row returns null without recording it in
	 * m_error.
	 */
	public String getTriggerCode(String triggerName)
	{
		String sqlcode = "select trigger_body from all_triggers where trigger_name='%1'";
		String retVal = null;
		ResultSet rs = null;
		
		sqlcode = sqlcode.replace("%1", triggerName.replace("'", "''"));
		
		m_error.m_hResult = 0;
		
		rs = executeQuery(sqlcode);
		
		if (rs == null)
			return null;
		
		try {
			if (!rs.next())
			{
				rs.close();
				return null;
			}
		}
		catch (java.sql.SQLException e)
		{
			return null;
		}
		
		retVal = getColumnVal(rs, "TRIGGER_BODY");
		
		try {
			rs.close();
		}
		catch (java.sql.SQLException e)
		{
		}
		
		return retVal;
	}
	/**
	 * Lets the database validate a possibly schema-qualified name with
	 * DBMS_ASSERT.QUALIFIED_SQL_NAME, passing it as a bind value; the function returns the input
	 * when it is a valid qualified SQL name and raises an error otherwise. The result can then be
	 * spliced into DDL, where names cannot be bound. Returns null on any failure, with m_error
	 * set.
	 */
	private String qualifiedSqlName(String name)
	{
		if (reConnect(10) != 0)
			return null;
		
		String retVal = null;
		
		try
		{
			PreparedStatement stmt = m_conn.prepareStatement("SELECT DBMS_ASSERT.QUALIFIED_SQL_NAME(?) FROM DUAL");
			stmt.setString(1, name);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				retVal = rs.getString(1);
			rs.close();
			stmt.close();
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTEXECSTATEMEMT;
			return null;
		}
		
		if (retVal == null)
		{
			m_error.m_hResult = TCErrors.E_INVALIDARG;
			m_error.m_errorMsg = TCLanguage.MSG_INVALIDARG;
		}
		
		return retVal;
	}

	/**
	 * When the name is rejected or no connection can be made, returns the error code from m_error
	 * without running anything; otherwise returns the result of executeDDL().
	 */
	public long dropPackage(String pkgName)
	{
		String sql  = "DROP PACKAGE %1";
		
		m_error.m_hResult = 0;
		
		String name = qualifiedSqlName(pkgName);
		
		if (name == null)
			return m_error.m_hResult;
		
		sql = sql.replace("%1", name);
		
		return executeDDL(sql);
	}


	public long dropTrigger(String triggerName)
	{
		String sql  = "DROP TRIGGER %1";
		
		m_error.m_hResult = 0;
		
		String name = qualifiedSqlName(triggerName);
		
		if (name == null)
			return m_error.m_hResult;
		
		sql = sql.replace("%1", name);
		
		return executeDDL(sql);
	}

	/**
	 * Close errors are ignored and 0 is always returned; m_conn keeps its reference, so callers
	 * that need a fresh connection also clear it, as reConnect() does.
	 */
	public long disconnect()
	{
		m_error.m_hResult = 0;
		
		try
		{
			if (m_conn != null)
				m_conn.close();
		}
		catch (java.sql.SQLException e)
		{
		}
		
		return 0;
	}

	/**
	 * The text is prepared and the prepared statement executed. Any SQLWarning is treated as
	 * failure, and the warning's vendor code is stored in m_sqlState.
	 */
	public long executeDDL(String sql)
	{
		long err = 0;
		
		m_error.m_hResult = 0;
		
		PreparedStatement stmt = null;
		
		if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::executeDDL running query =  " + sql);
		
		// On failure this returns the code left by the last connect() attempt, not reConnect()'s
		// own value.
		err = reConnect(10);
		
		if (err != 0)
		{
			if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::executeDDL failed  " + err);
			return m_error.m_hResult;
		}
		
		try
		{
			stmt = m_conn.prepareStatement(sql);
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTCREATESTATEMENT;
			if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::executeDDL prepareStatement failed  " + m_error.m_sqlState + " " + m_error.m_errorMsg);
			return m_error.m_hResult;
		}
		
		try
		{
			SQLWarning	warnings;

			// Cleared first so getWarnings() below reflects only this execution.
			stmt.clearWarnings();
			stmt.executeUpdate();
			warnings = stmt.getWarnings();

			if (warnings != null)
			{
				m_error.m_sqlState = Long.toString(warnings.getErrorCode());
				m_error.m_errorMsg = warnings.getMessage();
				m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTEXECSTATEMEMT;
				if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::executeDDL executeUpdate failed  " + m_error.m_errorMsg + " " + m_error.m_sqlState);
				return m_error.m_hResult;
			}
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTEXECSTATEMEMT;
			if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::executeDDL executeUpdate failed  " + m_error.m_errorMsg + " " + m_error.m_sqlState);
			return m_error.m_hResult;
		}
		finally
		{
			// Closes the prepared statement on every path past preparation, including the early
			// return on a warning.
			try
			{
				stmt.close();
			}
			catch (java.sql.SQLException e)
			{
			}
		}
		
		if (TCOraAgent.m_debug) TCSynchronizedOutput.display("TCJDBCServices::executeDDL Query executed SUCCESSFULLY!");
		
		return 0;
	}

	/**
	 * Returns null on any failure, with the cause in m_error. The caller owns the returned
	 * ResultSet; closing it closes its Statement.
	 */
	public ResultSet executeQuery(String sql)
	{
		long err = 0;
		
		m_error.m_hResult = 0;
		
		Statement stmt = null;
		ResultSet rs = null;
		
		// A connect failure returns null with the last attempt's error in m_error.
		err = reConnect(10);
		
		if (err != 0)
			return null;
		
		try
		{
			stmt = m_conn.createStatement();
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTCREATESTATEMENT;
			return null;
		}
		
		try
		{
			stmt.clearWarnings();

			rs = stmt.executeQuery(sql);
			stmt.closeOnCompletion();
		}
		catch (java.sql.SQLException e)
		{
			m_error.m_sqlState = e.getSQLState();
			m_error.m_errorMsg = e.getMessage();
			m_error.m_hResult = TCErrors.E_ORAGENT_CANNOTEXECSTATEMEMT;
			return null;
		}
		
		return rs;
	}
	
	/**
	 * Set by init() and cleared by reConnect(); while false, an open connection is reused without
	 * comparing settings.
	 */
	private boolean m_bCredsChanged = true;
	/**
	 * Shared result slot: most public methods reset m_hResult to 0 and store a code, message and
	 * SQL state here on failure, so it only describes the most recent call.
	 */
	public TCError m_error = new TCError();
	private int m_loginAs;

	private String m_host;
	private String m_sid;
	private String m_user;
	private String m_pass;
	private int m_port;
	
	/**
	 * Settings from before the last init(), compared against the current ones by
	 * connectionChanged().
	 */
	private int m_OldLoginAs;
	private String m_OldHost;
	private String m_OldSid;
	private String m_OldUser;
	private String m_OldPass;
	private int m_OldPort;
	/**
	 * Null until the first successful connect() and again after any failed one.
	 */
	public	Connection	m_conn;
}
