/*
 * Checks how the agent's server connection and queue thread behave when replies go wrong. It
 * covers a reply carrying the wrong command, a refused logon, a cache file for a task the server
 * lacks, a connection that drops while a task is queued, and a server that is down. runQueue sets
 * up a fresh queue folder holding one cache file, then starts a TCQueueThread and waits until the
 * test's condition holds. It shuts the thread down before the caller inspects the file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The rules that the server connection and the queue thread rest on.
 */
class ServerConnectionRulesTest
{
	@Test
	void replyWithAnotherCommandIsRejected() throws Exception
	{
		try (ServerSocket fake = new ServerSocket(0))
		{
			Thread server = new Thread(() -> {
				try (Socket s = fake.accept())
				{
					DataInputStream in = new DataInputStream(s.getInputStream());
					// The first 14 bytes are the header, and bytes 10 to 13 give the length of the
					// rest, which is read and discarded.
					byte[] header = new byte[14];
					in.readFully(header);
					in.readFully(new byte[(int)TCUtils.bytes2int32(header, 10)]);
					TCPacket reply = new TCPacket() {};
					reply.m_header = new byte[14 + 4];
					// Answers with command 6, which differs from the command the logon request
					// carried.
					reply.initializeMain(6);
					s.getOutputStream().write(reply.getEncrypted());
					// Blocks until the client closes, so the socket stays open while the reply is
					// checked.
					in.read();
				}
				catch (Exception e)
				{
				}
			});
			server.start();
			TCAgentOraConfig config = new TCAgentOraConfig();
			config.m_tcServer = "localhost";
			config.m_tcPort = fake.getLocalPort();
			TCClientConnectorServices ccs = new TCClientConnectorServices(config, false);
			assertThrows(TCInvalidPacketException.class, () -> ccs.LogonNamedEx("admin", "admin"));
			ccs.close();
		}
	}

	@Test
	void refusedLogonGivesNoConnection() throws Exception
	{
		TCServerStub server = StandIns.startServer();
		TCAgentOraConfig config = StandIns.readConfig(StandIns.workFolder());
		config.m_agentPass = "wrong";
		// A refused logon gives null and leaves its code in the static m_hResult.
		assertNull(TCLogonHelper.connectServer(config, 1));
		assertEquals(134225955L, TCLogonHelper.m_hResult);
		server.stop();
	}

	/** Runs the queue thread over a queue folder holding one cache file until the condition holds. */
	static File runQueue(TCAgentOraConfig config, String content, String expected, java.util.function.Predicate<File> done)
		throws Exception
	{
		// Only the folder name is stored, so File(config.m_queueFolder, ...) resolves it against
		// the current directory, where the folder was created.
		config.m_queueFolder = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "queue").getFileName().toString();
		config.m_queueIdle = 200;
		File cache = new File(config.m_queueFolder, "cache_1.tcc");
		Files.writeString(cache.toPath(), content);
		TCEventLogServices eventLog = new TCEventLogServices();
		eventLog.init(config);
		TCQueueThread thread = new TCQueueThread();
		thread.init(config, eventLog);
		thread.start();
		StandIns.waitUntil(expected, () -> done.test(cache));
		// The thread is stopped before returning, so the caller's check of the file does not race
		// another pass.
		thread.shutdown();
		return cache;
	}

	@Test
	void cacheFileOfAMissingTaskIsDropped() throws Exception
	{
		TCServerStub server = StandIns.startServer();
		runQueue(StandIns.readConfig(StandIns.workFolder()), "RT 99 1 1\n", "the file to go", f -> !f.exists());
		// The server prints entry IDs as type/GUID/seq, so this matches task 99, which the server
		// does not hold.
		assertTrue(StandIns.printed(server, "/99: no such task"));
		server.stop();
	}

	@Test
	void cacheFileStaysWhenTheConnectionDropsWhileQueuing() throws Exception
	{
		TCServerStub server = new TCServerStub(StandIns.BASEDIR + "/stubs/server-seed.txt") {
			byte[] handle(int command, byte[] p) throws Exception
			{
				// Command 104 is the one the server answers with queueTask; throwing here makes
				// serve print the connection error and close the socket.
				if (command == 104)
					throw new Exception("connection dropped");
				return super.handle(command, p);
			}
		};
		// The same port StandIns.startServer uses.
		server.start(4222);
		File cache = runQueue(StandIns.readConfig(StandIns.workFolder()), "RT 1 1 1\n", "the dropped connection",
			f -> StandIns.printed(server, "connection dropped"));
		assertTrue(cache.exists());
		server.stop();
	}

	@Test
	void cacheFileStaysWhileTheServerIsDown() throws Exception
	{
		TCAgentOraConfig config = StandIns.readConfig(StandIns.workFolder());
		// Binding and then closing a socket leaves a port with nothing listening on it.
		try (ServerSocket closed = new ServerSocket(0))
		{
			config.m_tcPort = closed.getLocalPort();
		}
		// Held in an array so the lambda can change it. waitUntil polls every 100 ms, so the wait
		// ends on the 16th check, about 1.5 s in.
		long[] passes = {0};
		File cache = runQueue(config, "RT 1 1 1\n", "two passes", f -> ++passes[0] > 15);
		assertTrue(cache.exists());
	}
}
