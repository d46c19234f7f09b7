/*
 * Starts one test database and server, installs the agent, and keeps a single agent process
 * running across tests that run in @Order. Later tests depend on what earlier ones leave behind:
 * the installed trigger, the server stopped and restarted, and finally the stopped process. The
 * checks use the server's printed lines, the agent's output, the database, and the agent's line
 * protocol on its local port.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One installed agent, started normally (with -package, which also turns debug on) against both
 * stand-ins: start-up, the trigger's rows, PAR and RT lines, queuing while the server is down,
 * and the shutdown entry.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AgentRunTest
{
	static TCServerStub s_server;
	static File s_dir;
	static StandIns.Agent s_agent;

	@BeforeAll
	static void startAgent() throws Exception
	{
		StandIns.startOracle();
		s_server = StandIns.startServer();
		s_dir = StandIns.workFolder();
		// The package file creates a table that the second test looks for, which shows the package
		// ran.
		Files.writeString(new File(s_dir, "package.sql").toPath(), "CREATE TABLE IF NOT EXISTS PACKAGE_RAN(ID INT)");
		new StandIns.Agent(s_dir, "-install").finish();
		s_agent = new StandIns.Agent(s_dir, "-package", "package.sql");
		// Waiting for the listening line makes sure the port that send connects to is open.
		s_agent.waitFor("TCOraAgent: start listening...");
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_agent.m_process.destroy();
		s_agent.m_process.waitFor();
		s_server.stop();
	}

	/** Sends lines to the agent's port and returns its answer to the last one. */
	static String send(String... lines) throws Exception
	{
		try (Socket socket = new Socket("localhost", 4223))
		{
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String answer = null;
			for (String line : lines)
			{
				out.println(line);
				// Only "." and RT lines get an answer, so only those lines are followed by a read,
				// and the last answer is returned.
				if (line.equals(".") || line.startsWith("RT"))
					answer = in.readLine();
			}
			// BYE ends the session before the socket closes.
			out.println("BYE");
			return answer;
		}
	}

	@Test
	@Order(1)
	void normalStartRewritesTheConfigAndLogsItsStart() throws Exception
	{
		String host = InetAddress.getLocalHost().getHostName();
		s_agent.waitFor("Custom package used!!!");
		s_agent.waitFor("Master = " + host);
		assertEquals(host, StandIns.readConfig(s_dir).m_MasterSvr);
		assertTrue(StandIns.printed(s_server, "log entry: Oracle Agent [0] " + TCOraAgent.AGENT_VER));
	}

	@Test
	@Order(2)
	void insertedRowQueuesTheTaskWithItsValues() throws Exception
	{
		// The record file becomes non-empty only once a configuration pass has written the
		// installed trigger's record.
		StandIns.waitUntil("the trigger", () -> new File(s_dir, "oratriggers.dat").length() > 0);
		try (Connection conn = StandIns.scott())
		{
			ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'PACKAGE_RAN'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			conn.createStatement().execute("INSERT INTO SCOTT.ORDERS VALUES(7, 'Blue widget')");
		}
		StandIns.waitUntil("the queued task", () -> StandIns.printed(s_server, "queued task 1 'Order notification' step 1, ID=7, ITEM=Blue widget"));
	}

	@Test
	@Order(3)
	void parAndRtQueueTheTaskUnlessTheStepVersionDiffers() throws Exception
	{
		// Variables last only for their session, so the RT in the second session uses the PAR sent
		// earlier in that same session.
		assertEquals("OK", send("PAR COLOR 8 S 0 3", "726564", "."));
		assertEquals("OK", send("PAR COLOR 8 S 0 3", "726564", ".", "RT 1 1 1"));
		assertTrue(StandIns.printed(s_server, "queued task 1 'Order notification' step 1, COLOR=red"));
		// a second RT on the same connection has no variables of its own
		assertEquals("OK", send("PAR COLOR 8 S 0 4", "626C7565", ".", "RT 1 1 1", "RT 1 1 1"));
		assertTrue(s_server.m_printed.contains("queued task 1 'Order notification' step 1"));

		int printed = s_server.m_printed.size();
		// Changing RT's middle argument makes the agent report an older task version, and no task
		// line appears after the lines already counted.
		assertEquals("OK", send("RT 1 2 1"));
		s_agent.waitFor("could not be run because the Trigger was created against an older Task version");
		assertTrue(s_server.m_printed.subList(printed, s_server.m_printed.size()).stream().noneMatch(l -> l.startsWith("queued task")));
	}

	@Test
	@Order(4)
	void debugOutputOfALoginHidesThePassword() throws Exception
	{
		send("LI localhost,ORCL,1521,SCOTT,tiger,0");
		s_agent.waitFor("jdbc.init(host, nPort, sid, user, passw, nConnectAs);localhost");
		// The debug line shows the host, but the login name and password must not appear together.
		assertFalse(s_agent.m_output.toString().contains("SCOTT,tiger"));
	}

	@Test
	@Order(5)
	void rtWhileTheServerIsDownIsCachedThenDelivered() throws Exception
	{
		File queue = new File(s_dir, "queue");
		s_server.stop();
		// With the server down, the RT is written as a cache file in the queue folder and the
		// agent answers with an error.
		assertEquals("Err, Can not login to the agent", send("PAR COLOR 8 S 0 5", "677265656E", ".", "RT 1 1 1"));
		assertEquals(1, queue.list().length);
		assertTrue(queue.list()[0].matches("cache_.*\\.tcc"));

		s_server.start(4222);
		// Once the server restarts, the queue thread delivers the cached task and removes the
		// file.
		StandIns.waitUntil("the queue thread", () -> queue.list().length == 0);
		assertTrue(StandIns.printed(s_server, "queued task 1 'Order notification' step 1, COLOR=green"));
	}

	@Test
	@Order(6)
	void stoppingTheAgentLogsTheShutdown() throws Exception
	{
		// Destroying the process still lets the agent log its shutdown entry to the server.
		s_agent.m_process.destroy();
		s_agent.m_process.waitFor();
		assertTrue(StandIns.printed(s_server, "log entry: Oracle Agent [0] The Oracle Trigger Agent has been shut down"));
	}
}
