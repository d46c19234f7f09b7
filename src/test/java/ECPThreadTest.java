/*
 * Calls TCECPThread.runInt directly, without starting the thread, against a new test database and
 * server for each test. It checks the outcome through the database, the oratriggers.dat records
 * read back, and the event log file. Step changes go through a second connection that opens the
 * seeded step entry, replaces one chunk and saves it.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The event configuration thread's pass against both stand-ins, the seeded trigger step changed
 * or deleted on the server through TCClientConnectorServices.
 */
class ECPThreadTest
{
	static final TCIWENTRYID STEP = new TCIWENTRYID(TCENTRYTYPE.ET_TRIGGERENTRY, TCGUIDENTRYTYPE.ETGUID_TCORAAGENT_GUID_CONFIG, 1);

	TCServerStub m_server;
	TCAgentOraConfig m_config;
	File m_eventLogFile;
	TCECPThread m_thread = new TCECPThread();
	TCJDBCServices m_jdbc = new TCJDBCServices();

	@BeforeEach
	void start() throws Exception
	{
		StandIns.startOracle();
		m_server = StandIns.startServer();
		// Deleting the record file makes every test start as if nothing had been installed yet.
		new File("oratriggers.dat").delete();
		m_config = StandIns.readConfig(StandIns.workFolder());
		m_eventLogFile = File.createTempFile("events", ".log");
		m_config.m_elfName = m_eventLogFile.getPath();
		TCEventLogServices eventLog = new TCEventLogServices();
		eventLog.init(m_config);
		assertEquals(0L, m_thread.init(m_config, eventLog));
		m_jdbc.init("localhost", 1521, "ORCL", "SCOTT", "tiger", 0);
	}

	@AfterEach
	void stop() throws Exception
	{
		m_server.stop();
	}

	static Vector records() throws Exception
	{
		TCOraTriggersFileServices file = new TCOraTriggersFileServices();
		assertEquals(0L, file.getTriggers());
		return file.m_vecTriggers;
	}

	/** Changes one chunk of the seeded step on the server. */
	void changeStep(String chunk, byte[] value) throws Exception
	{
		TCClientConnectorServices ccs = new TCClientConnectorServices(m_config, true);
		TCSTOREENTRY entry = new TCSTOREENTRY();
		assertEquals(0L, ccs.OpenEntry(TCSTORETYPE.STYP_CONFIG, STEP, entry));
		TCData data = entry.getData();
		data.AddChunk(chunk, value);
		assertEquals(0L, ccs.SaveEntry(TCSTORETYPE.STYP_CONFIG, STEP, entry.getParentEntryID(), 0, data));
		ccs.close();
	}

	static byte[] encrypted(String text) throws Exception
	{
		// Builds the password chunk's value with the chunk key from TCKeys.
		return TCdebug.hexString(TCCrypto.EncryptDataBlock((text + "\0").getBytes(), TCKeys.getChunkKey()), false).getBytes();
	}

	long errorLines() throws Exception
	{
		// Only install failures are counted, so other logged errors do not affect the assertions.
		return Files.readAllLines(m_eventLogFile.toPath()).stream().filter(l -> l.contains("cannot be installed")).count();
	}

	@Test
	void installsReinstallsAndDropsTheStepsTrigger() throws Exception
	{
		assertEquals(0L, m_thread.runInt());
		assertTrue(m_jdbc.triggerExists("TC_ORDERS_INSERT", "SCOTT"));
		// 1001 is the seeded step's CRC1, and the 1111 written below replaces it.
		assertEquals(1001L, ((TCORAFILETRIGGERS)records().get(0)).CRC1);

		// a trigger gone from its database is installed again
		assertEquals(0L, m_jdbc.dropTrigger("TC_ORDERS_INSERT"));
		assertEquals(0L, m_thread.runInt());
		assertTrue(m_jdbc.triggerExists("TC_ORDERS_INSERT", "SCOTT"));

		changeStep(TChunks.ORATRIGCT_CRC1, TCUtils.int322bytes(1111));
		assertEquals(0L, m_thread.runInt());
		assertEquals(1111L, ((TCORAFILETRIGGERS)records().get(0)).CRC1);
		assertTrue(m_jdbc.triggerExists("TC_ORDERS_INSERT", "SCOTT"));

		TCClientConnectorServices ccs = new TCClientConnectorServices(m_config, true);
		assertEquals(0L, ccs.DeleteEntry(TCSTORETYPE.STYP_CONFIG, STEP));
		ccs.close();
		// With the step deleted, the pass still returns 0, drops the trigger and leaves no
		// records.
		assertEquals(0L, m_thread.runInt());
		assertFalse(m_jdbc.triggerExists("TC_ORDERS_INSERT", "SCOTT"));
		assertTrue(records().isEmpty());
	}

	@Test
	void unreachableServerChangesNothing() throws Exception
	{
		assertEquals(0L, m_thread.runInt());
		byte[] before = Files.readAllBytes(new File("oratriggers.dat").toPath());
		m_server.stop();

		// With the server stopped, the pass fails but neither the record file nor the trigger
		// changes.
		assertNotEquals(0L, m_thread.runInt());
		assertArrayEquals(before, Files.readAllBytes(new File("oratriggers.dat").toPath()));
		assertTrue(m_jdbc.triggerExists("TC_ORDERS_INSERT", "SCOTT"));
		// The server is restarted so that @AfterEach can stop it.
		m_server.start(4222);
	}

	@Test
	void failureIsLoggedOnceUntilACleanPass() throws Exception
	{
		changeStep(TChunks.ORATRIGCT_PASSWORD, encrypted("wrong"));
		// A wrong password makes both passes fail, yet the event log gains only one line: the
		// repeated error is written once until a clean pass calls clearList.
		assertNotEquals(0L, m_thread.runInt());
		assertNotEquals(0L, m_thread.runInt());
		assertEquals(1, errorLines());
		assertTrue(records().isEmpty());

		changeStep(TChunks.ORATRIGCT_PASSWORD, encrypted("tiger"));
		assertEquals(0L, m_thread.runInt());
		changeStep(TChunks.ORATRIGCT_PASSWORD, encrypted("wrong"));
		m_thread.runInt();
		// After the clean pass the same failure is logged again, which makes two lines in all.
		assertEquals(2, errorLines());
	}
}
