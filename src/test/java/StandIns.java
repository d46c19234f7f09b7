import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.h2.tools.Server;

/**
 * Starts what the tests run against: H2's TCP server under the Oracle stand-in, the server
 * stand-in, and agents in working folders made from the sample oraconfig.cfg.
 */
class StandIns
{
	/**
	 * The basedir property wins; otherwise the folder two levels above the working folder is used.
	 */
	static final String BASEDIR = System.getProperty("basedir", new File("../..").getAbsolutePath());

	private static Server s_oracle;

	/** H2's TCP server on 1521, the seeded step's port, with SCOTT.ORDERS in database ORCL. */
	static synchronized void startOracle() throws Exception
	{
		// The server starts once per JVM, and later calls reuse it.
		if (s_oracle != null)
			return;
		// H2 delays answers to a wrong password. Setting the delay to zero keeps the refused-login
		// tests fast.
		System.setProperty("h2.delayWrongPasswordMin", "0");
		System.setProperty("h2.delayWrongPasswordMax", "0");
		// The fixed port 1521 fails if it is taken. ifNotExists lets a remote client create ORCL,
		// and the temporary base folder starts every run empty.
		s_oracle = Server.createTcpServer("-tcpPort", "1521", "-ifNotExists", "-baseDir",
			Files.createTempDirectory("oracle").toString()).start();
		try (Connection conn = scott(); Statement stmt = conn.createStatement())
		{
			stmt.execute("CREATE SCHEMA IF NOT EXISTS SCOTT");
			stmt.execute("CREATE TABLE IF NOT EXISTS SCOTT.ORDERS(ID INT PRIMARY KEY, ITEM VARCHAR(40))");
		}
	}

	static Connection scott() throws SQLException
	{
		return DriverManager.getConnection("jdbc:h2:tcp://localhost:1521/ORCL;MODE=Oracle", "SCOTT", "tiger");
	}

	static TCServerStub startServer() throws Exception
	{
		TCServerStub server = new TCServerStub(BASEDIR + "/stubs/server-seed.txt");
		server.start(4222);
		return server;
	}

	/** A new working folder holding the sample oraconfig.cfg and the queue folder it names. */
	static File workFolder() throws IOException
	{
		File dir = Files.createTempDirectory("agent").toFile();
		// The sample config names this queue folder, so it must exist before the config is read.
		new File(dir, "queue").mkdir();
		Files.copy(Paths.get(BASEDIR, "sample", "oraconfig.cfg"), new File(dir, "oraconfig.cfg").toPath());
		return dir;
	}

	static TCAgentOraConfig readConfig(File dir) throws Exception
	{
		TCAgentOraConfigServices services = new TCAgentOraConfigServices();
		services.m_filename = new File(dir, "oraconfig.cfg").getPath();
		TCAgentOraConfig config = new TCAgentOraConfig();
		assertEquals(0L, services.read(config));
		return config;
	}

	static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException
	{
		waitUntil(() -> "timed out waiting for " + what, condition);
	}

	/** The message is made when the wait fails, so it shows the state at that moment. */
	static void waitUntil(Supplier<String> message, BooleanSupplier condition) throws InterruptedException
	{
		// The wait is at most 300 polls of 100 ms, that is 30 s.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		// The condition is checked once more, so a condition that became true during the last
		// sleep still passes.
		assertTrue(condition.getAsBoolean(), message);
	}

	static boolean printed(TCServerStub server, String text)
	{
		synchronized (server)
		{
			return server.m_printed.stream().anyMatch(line -> line.contains(text));
		}
	}

	/** TCOraAgent run in its own JVM in a working folder, as a user runs it. */
	static class Agent
	{
		final Process m_process;
		/**
		 * A StringBuffer is used because the reader thread appends while the test thread reads.
		 */
		final StringBuffer m_output = new StringBuffer();
		final Thread m_reader;

		Agent(File dir, String... args) throws IOException
		{
			List<String> command = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "TCOraAgent"));
			command.addAll(Arrays.asList(args));
			// Standard error is merged into the output so one reader drains both, and a full pipe
			// cannot stall the agent.
			m_process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
			m_reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(m_process.getInputStream())))
				{
					String line;
					while ((line = in.readLine()) != null)
						m_output.append(line).append('\n');
				}
				catch (IOException e)
				{
				}
			});
			// The reader is a daemon so that an agent that never ends does not keep the test JVM
			// alive.
			m_reader.setDaemon(true);
			m_reader.start();
		}

		void waitFor(String text) throws InterruptedException
		{
			waitUntil(() -> "timed out waiting for agent output " + text + " in:\n" + m_output, () -> m_output.indexOf(text) >= 0);
		}

		/** Waits for a one-shot mode to end and returns all it printed. */
		String finish() throws Exception
		{
			assertTrue(m_process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS), "agent did not end");
			// Joining after exit makes sure every line the agent printed has been read.
			m_reader.join();
			return m_output.toString();
		}
	}
}
