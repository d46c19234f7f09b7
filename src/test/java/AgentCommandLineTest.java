/*
 * Runs the agent as a separate process for each command-line mode, against one test server shared
 * by all the tests. It checks both the agent's printed output and the lines the server printed.
 * The install test also opens its own connection with the written config, to see the registration
 * entry disappear after -uninstall.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent's one-shot modes, run as a user runs them: -logintest, -install, -uninstall, and
 * -package with a file that cannot be read.
 */
class AgentCommandLineTest
{
	static TCServerStub s_server;

	@BeforeAll
	static void startServer() throws Exception
	{
		s_server = StandIns.startServer();
	}

	@AfterAll
	static void stopServer() throws Exception
	{
		s_server.stop();
	}

	@Test
	void logintestLogsOnOrReportsTheRefusal() throws Exception
	{
		File dir = StandIns.workFolder();
		assertTrue(new StandIns.Agent(dir, "-logintest", "localhost", "admin", "admin").finish().contains("LogIn successfull"));
		String refused = new StandIns.Agent(dir, "-logintest", "localhost", "admin", "wrong").finish();
		// A refused logon prints the server's result code in decimal, so the expected text is
		// built from the same long value.
		assertTrue(refused.contains("Can not log in to the server = " + (0x80070005L << 32)), refused);
	}

	@Test
	void installRegistersTheAgentAndUninstallRemovesIt() throws Exception
	{
		File dir = StandIns.workFolder();
		String host = InetAddress.getLocalHost().getHostName();

		String out = new StandIns.Agent(dir, "-install").finish();
		assertTrue(out.contains("Agent Registration successfull."), out);
		TCAgentOraConfig config = StandIns.readConfig(dir);
		// A nonzero sequence shows that the entry ID from the server was written back to the
		// config.
		assertNotEquals(0, config.m_eidAgent.getSeq());
		assertTrue(config.m_agentName.startsWith("ORAAGENT_" + host), config.m_agentName);
		assertTrue(StandIns.printed(s_server, "registered agent " + config.m_agentName));
		assertTrue(StandIns.printed(s_server, "COMP=" + host + " INST=INSTANCE01 AEID=" + TCdebug.hexString(config.m_eidAgent.getBytes(), false)));
		// the registered name and password log on
		TCClientConnectorServices ccs = new TCClientConnectorServices(config, true);
		// A successful logon with the saved name and password shows that the server kept them.
		assertTrue(ccs.m_hResult == 0L);
		// Comparing the entry lists before and after shows that -uninstall removed at least one
		// entry and that no remaining entry holds a COMP chunk.
		TCSTOREENTRY[] before = ccs.OpenMultipleEntriesByGUID(TCSTORETYPE.STYP_CONFIG, TCGUIDENTRYTYPE.ETGUID_TCORAAGENT_GUID_GLOBAL);

		out = new StandIns.Agent(dir, "-uninstall").finish();
		assertTrue(out.contains("Agent unregistered successfully."), out);
		TCSTOREENTRY[] after = ccs.OpenMultipleEntriesByGUID(TCSTORETYPE.STYP_CONFIG, TCGUIDENTRYTYPE.ETGUID_TCORAAGENT_GUID_GLOBAL);
		ccs.close();
		assertTrue(after.length < before.length);
		for (TCSTOREENTRY entry : after)
			assertNull(entry.getData().getChunk(TChunks.ORATRIGCT_COMP));
	}

	@Test
	void installRefusesAnInstanceNameLongerThanItsField() throws Exception
	{
		// An instance name one character over the limit must fail registration, and not even a
		// 64-character prefix of it may reach the server.
		String out = new StandIns.Agent(StandIns.workFolder(), "-install", "I".repeat(65)).finish();
		assertFalse(out.contains("Agent Registration successfull."), out);
		assertFalse(StandIns.printed(s_server, "I".repeat(64)));
	}

	/** What -install and a normal start write back: an empty password and no server names. */
	@Test
	void configIsWrittenBackWithEmptyFields() throws Exception
	{
		File file = new File(StandIns.workFolder(), "oraconfig.cfg");
		TCAgentOraConfigServices services = new TCAgentOraConfigServices();
		services.m_filename = file.getAbsolutePath();
		TCAgentOraConfig config = StandIns.readConfig(file.getParentFile());
		// An empty password written out reads back as null, and a null master server name reads
		// back as the empty string.
		config.m_agentPass = "";
		config.m_MasterSvr = null;
		config.m_SlaveSvr = null;
		assertEquals(0L, services.write(config));
		TCAgentOraConfig read = StandIns.readConfig(file.getParentFile());
		assertNull(read.m_agentPass);
		assertEquals(config.m_agentName, read.m_agentName);
		assertEquals("", read.m_MasterSvr);
	}

	@Test
	void unreadablePackageFileIsNotUsed() throws Exception
	{
		StandIns.Agent agent = new StandIns.Agent(StandIns.workFolder(), "-package", "missing.sql");
		// With a missing package file the agent keeps running, so the test kills the process once
		// the message appears.
		agent.waitFor("Custom package not used sorry");
		agent.m_process.destroy();
		agent.finish();
	}
}
