/*
 * Drives the listener's database commands over a real socket and checks the TCJDBCServices
 * behaviour that those commands and trigger installation depend on. start brings up the H2-backed
 * database once and reads a config from a fresh working folder. It points the config's agent port
 * at a socket of its own and initialises one shared event log. converse then hands an accepted
 * socket to a new TCReqHandler for each exchange and returns all the lines it answered.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The listener's database commands through TCReqHandler on a socket, and the TCJDBCServices rules
 * they and the trigger installation rest on, against the Oracle stand-in.
 */
class ListenerDatabaseTest
{
	/**
	 * Fits the database that StandIns.startOracle creates: SID ORCL on port 1521, user SCOTT with
	 * password tiger.
	 */
	static final String LOGIN = "LI localhost,ORCL,1521,SCOTT,tiger,0";

	static ServerSocket s_listener;
	/** The agent's listening port, which CHK_CONN has the database reach. */
	static ServerSocket s_agentPort;
	static TCAgentOraConfig s_config;
	/**
	 * Created once and initialised in start, then shared by every handler that converse creates.
	 */
	static TCEventLogServices s_eventLog = new TCEventLogServices();

	@BeforeAll
	static void start() throws Exception
	{
		StandIns.startOracle();
		s_listener = new ServerSocket(0);
		// Port 0 picks a free port; this socket only has to accept connections, so CHK_CONN can
		// reach it.
		s_agentPort = new ServerSocket(0);
		s_config = StandIns.readConfig(StandIns.workFolder());
		// Replaces the port read from the sample config, so the database's connection check
		// reaches the open socket above.
		s_config.m_agentPort = s_agentPort.getLocalPort();
		s_eventLog.init(s_config);
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_listener.close();
		s_agentPort.close();
	}

	/** Sends the lines to a new TCReqHandler and returns every line it answered. */
	static String converse(String... lines) throws Exception
	{
		try (Socket client = new Socket("localhost", s_listener.getLocalPort()))
		{
			// The client Socket has already connected, so accept returns from the backlog at once
			// without a second thread.
			TCReqHandler handler = new TCReqHandler(s_listener.accept(), s_config);
			assertEquals(0L, handler.init(s_eventLog));
			handler.start();
			PrintWriter out = new PrintWriter(client.getOutputStream(), true);
			for (String line : lines)
				out.println(line);
			// BYE ends every exchange, so the handler thread can finish and the join below
			// returns.
			out.println("BYE");
			handler.join(20000);
			StringBuilder answers = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			// readLine gives null only at end of stream, so the loop ends once the handler has
			// closed its side of the socket.
			for (String line; (line = in.readLine()) != null;)
				answers.append(line).append('\n');
			return answers.toString();
		}
	}

	@Test
	void loginAndBrowsingCommands() throws Exception
	{
		assertEquals("OK\n", converse(LOGIN));
		// The same login without its last field gets an error reply instead of OK.
		assertEquals("Err 134225957\n", converse("LI localhost,ORCL,1521,SCOTT,tiger"));
		String tables = converse(LOGIN, "TAB");
		assertTrue(tables.startsWith("OK\n") && tables.contains("SCOTT\\ORDERS\n") && tables.endsWith("\n.\n"), tables);
		assertEquals("OK\n1\tID\tINTEGER\t32\n2\tITEM\tCHARACTER VARYING\t40\n.\n", converse(LOGIN, "COL SCOTT,ORDERS"));
	}

	@Test
	void checkConnectionReportsWhetherTheDatabaseReachesTheAgent() throws Exception
	{
		// One OK for the login and one for CHK_CONN.
		assertEquals("OK\nOK\n", converse(LOGIN, "CHK_CONN"));
		String refused = converse("LI localhost,ORCL,1521,SCOTT,wrong,0", "CHK_CONN");
		// The login line itself is still answered OK; the refused password only shows up when
		// CHK_CONN reaches the database.
		assertTrue(refused.startsWith("OK\nERR ORA-28000,Wrong user name or password"), refused);
	}

	@Test
	void triggerRules() throws Exception
	{
		TCJDBCServices jdbc = new TCJDBCServices();
		jdbc.init("localhost", 1521, "ORCL", "SCOTT", "tiger", 0);
		assertEquals(0L, jdbc.executeDDL("CREATE TRIGGER RULES_TRIGGER AFTER INSERT ON ORDERS FOR EACH ROW AS "
			+ "$$org.h2.api.Trigger create() { return new oratrigger.TCAgentTrigger(\"localhost\", 1, 1, 1, 1); }$$"));
		java.sql.Connection connection = jdbc.m_conn;
		// Lower-case names still match, so the lookup is case-insensitive.
		assertTrue(jdbc.triggerExists("rules_trigger", "scott"));
		// triggerExists works on the existing connection and does not reopen it.
		assertSame(connection, jdbc.m_conn);
		java.sql.ResultSet rs = jdbc.executeQuery("SELECT * FROM ALL_TRIGGERS");
		java.sql.Statement statement = rs.getStatement();
		rs.close();
		// Closing the result set also closes its statement, so executeQuery leaves no statement
		// open.
		assertTrue(statement.isClosed());
		assertFalse(jdbc.triggerExists("NO_SUCH_TRIGGER", "SCOTT"));

		// a name that DBMS_ASSERT.QUALIFIED_SQL_NAME refuses drops nothing
		assertEquals(0x08002015L, jdbc.dropTrigger("RULES_TRIGGER; DROP TABLE ORDERS"));
		assertTrue(jdbc.triggerExists("RULES_TRIGGER", "SCOTT"));
		assertEquals(0L, jdbc.dropTrigger("RULES_TRIGGER"));
		assertFalse(jdbc.triggerExists("RULES_TRIGGER", "SCOTT"));

		// A failing DDL statement gives the same code as the refused drop, and its message names
		// the missing table.
		assertEquals(0x08002015L, jdbc.executeDDL("CREATE TRIGGER BROKEN AFTER INSERT ON NO_SUCH_TABLE CALL 'x.Y'"));
		assertTrue(jdbc.m_error.m_errorMsg.contains("NO_SUCH_TABLE"), jdbc.m_error.m_errorMsg);
	}
}
