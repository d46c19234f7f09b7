/*
 * Answers the agent's encrypted packets on a TCP port, with one thread per connection. serve
 * decrypts each request, passes its command to handle and sends the reply body back under a header
 * for the same command. Users and entries come from a seed file and live only in memory: a config
 * store and a log store keyed by the hex of the entry ID. Searches keep their remaining results
 * under context handles. Each line it prints is also kept in m_printed, so in-process tests can
 * check what happened.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the automation server, which cannot be had here. It speaks the packet protocol of
 * the agent's TC*Packet / TC*ReplyPacket classes on a port (4222 by default), keeps a config store
 * and a log store in memory, seeded at start from a plain text file (stubs/server-seed.txt), and
 * prints what it does. It reuses the agent's own packet, crypto and chunk classes.
 *
 * Run: java TCServerStub [port [seedFile]]
 */
public class TCServerStub
{
	static final int E_ENTRY_NOT_FOUND = 0x80040205;
	static final int E_ACCESSDENIED = 0x80070005;
	static final int E_INVALIDARG = 0x80070057;
	static final int E_NOTIMPL = 0x80004001;

	/** An entry of a store: its ID, its parent's ID and its chunks. */
	static class Entry
	{
		byte[] id;
		byte[] parent;
		byte[] data;
	}

	private final Map<Integer, Map<String, Entry>> m_stores = new HashMap<Integer, Map<String, Entry>>();
	private final Map<String, String> m_users = new HashMap<String, String>();
	private final Map<Integer, LinkedList<Entry>> m_contexts = new HashMap<Integer, LinkedList<Entry>>();
	private int m_sequence = 1000;
	private int m_nextContext = 1;
	private ServerSocket m_listener;
	private Thread m_acceptor;

	/** Every line printed, for whoever started the stand-in in-process. */
	public final List<String> m_printed = new ArrayList<String>();

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4222;
		String seed = args.length > 1 ? args[1] : "stubs/server-seed.txt";
		new TCServerStub(seed).start(port);
	}

	public TCServerStub(String seedFile) throws Exception
	{
		m_stores.put(TCSTORETYPE.STYP_CONFIG.toInt(), new LinkedHashMap<String, Entry>());
		m_stores.put(TCSTORETYPE.STYP_LOG.toInt(), new LinkedHashMap<String, Entry>());
		loadSeed(seedFile);
	}

	synchronized void print(String line)
	{
		m_printed.add(line);
		System.out.println("[server] " + line);
	}

	/**
	 * Seed lines: "user NAME PASSWORD"; "entry TYPE GUID SEQ PARENT", where PARENT is "-" for the
	 * zero ID or "TYPE GUID SEQ"; then "chunk ID text|int|enc VALUE" lines for that entry, enc
	 * being the text encrypted with the chunk key as hex text.
	 */
	private void loadSeed(String seedFile) throws Exception
	{
		BufferedReader reader = new BufferedReader(new FileReader(seedFile));
		String line;
		Entry entry = null;
		TCData data = null;
		while ((line = reader.readLine()) != null)
		{
			String[] f = line.trim().split(" ", 4);
			if (f[0].equals("user"))
				m_users.put(f[1], f.length > 2 ? f[2] : "");
			else if (f[0].equals("entry"))
			{
				String[] p = line.trim().split(" ");
				entry = new Entry();
				entry.id = entryID(p[1], p[2], p[3]);
				entry.parent = p[4].equals("-") ? new byte[24] : entryID(p[4], p[5], p[6]);
				data = new TCData();
				entry.data = data.GetHeader();
				store(0).put(key(entry.id), entry);
			}
			else if (f[0].equals("chunk"))
			{
				if (f[2].equals("int"))
					data.AddChunk(f[1], Integer.parseInt(f[3]));
				else if (f[2].equals("enc"))
					data.AddChunk(f[1], TCdebug.hexString(TCCrypto.EncryptDataBlock((f[3] + "\0").getBytes(), TCKeys.getChunkKey()), false));
				else
					data.AddChunk(f[1], f[3]);
				entry.data = data.GetHeader();
			}
		}
		reader.close();
	}

	private static byte[] entryID(String type, String guid, String seq)
	{
		return new TCIWENTRYID(new TCENTRYTYPE(Integer.parseInt(type)), new TCGUID(guid, guid), Integer.parseInt(seq)).getBytes();
	}

	private Map<String, Entry> store(int storeType)
	{
		return m_stores.get(storeType);
	}

	private static String key(byte[] id)
	{
		return TCdebug.hexString(id, false);
	}

	private static String describe(byte[] id) throws Exception
	{
		TCIWENTRYID entryID = new TCIWENTRYID();
		entryID.attach(id);
		return entryID.getEntryType() + "/" + entryID.getGUID() + "/" + entryID.getSeq();
	}

	/** The chunks of an entry as ID=value, text where printable, else hex. */
	private static String describeData(byte[] bytes) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		while (pos < bytes.length)
		{
			String id = new String(bytes, pos, 4);
			int len = (int)TCUtils.bytes2int32(bytes, pos + 4);
			byte[] value = TCUtils.getSubBytes(bytes, pos + 8, len);
			sb.append(" ").append(id).append("=").append(text(value));
			pos += 8 + len;
		}
		return sb.toString();
	}

	private static String text(byte[] value)
	{
		for (byte b : value)
			if (b < 32 || b > 126)
				return TCdebug.hexString(value, false);
		return new String(value);
	}

	/** A zero-terminated string inside a fixed field. */
	private static String cstring(byte[] p, int off, int len)
	{
		String s = SYSTASKPARAMS.byteArray2String(TCUtils.getSubBytes(p, off, len));
		return s == null ? "" : s;
	}

	private static int int32(byte[] p, int off) throws Exception
	{
		return (int)TCUtils.bytes2int32(p, off);
	}

	/** A reply body: hResult, then size - 4 bytes for the command's fields. */
	private static byte[] body(int size, int hResult)
	{
		byte[] b = new byte[size];
		TCUtils.copy(b, TCUtils.int322bytes(hResult), 0, 0, 4);
		return b;
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		TCUtils.copy(r, b, 0, a.length, b.length);
		return r;
	}

	public void start(int port) throws IOException
	{
		m_listener = new ServerSocket(port);
		print("listening on port " + port);
		ServerSocket listener = m_listener;
		m_acceptor = new Thread(() -> {
			while (true)
			{
				try
				{
					Socket client = listener.accept();
					new Thread(() -> serve(client)).start();
				}
				catch (IOException e)
				{
					return;
				}
			}
		});
		m_acceptor.start();
	}

	/** Returns once no connection is accepted any more. */
	public void stop() throws IOException, InterruptedException
	{
		m_listener.close();
		m_acceptor.join();
	}

	/** Reads requests from one connection and answers each until the agent closes it. */
	private void serve(Socket client)
	{
		try
		{
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			while (true)
			{
				byte[] header = new byte[TCPacket.m_lengthMain];
				in.readFully(header);
				byte[] encrypted = new byte[int32(header, 10)];
				in.readFully(encrypted);
				TCReplyPacket request = new TCReplyPacket() {
					public int getCommandID() { return 0; }
				};
				request.attach(header);
				request.append(encrypted, true);
				int command = request.getCommand();
				byte[] replyBody = handle(command, request.getHeader());
				TCPacket reply = new TCPacket() {};
				reply.m_header = new byte[TCPacket.m_lengthMain + replyBody.length];
				reply.initializeMain(command);
				TCUtils.copy(reply.m_header, replyBody, 0, TCPacket.m_lengthMain, replyBody.length);
				out.write(reply.getEncrypted());
				out.flush();
			}
		}
		catch (EOFException e)
		{
		}
		catch (Exception e)
		{
			print("connection error: " + e);
		}
		try
		{
			client.close();
		}
		catch (IOException e)
		{
		}
	}

	/** Carries out one request (p holds the whole plain packet) and returns the reply body. */
	synchronized byte[] handle(int command, byte[] p) throws Exception
	{
		switch (command)
		{
		case TCLogonNamed2Packet.m_command:
			return logon(p);
		case 0x67:
			return registerAgent(p);
		case TCGetResilienceInfoPacket.m_command:
			return resilienceInfo();
		case TCCreateEntryPacket.m_command:
			return createEntry(p);
		case TCSaveEntryPacket.m_command:
			return saveEntry(p);
		case 6:
			return openEntry(p);
		case 11:
			return deleteEntry(p);
		case TCOpenMultipleEntriesByGUIDPacket.m_command:
			return openMultiple(p);
		case TCFindFirstByParentCTXPacket.m_command:
			return findFirst(p);
		case TCFindNextCTXPacket.m_command:
			return findNext(p);
		case TCCloseCTXHandlePacket.m_command:
			return closeContext(p);
		case 104:
			return queueTask(p);
		default:
			print("unknown command " + command);
			return body(4, E_NOTIMPL);
		}
	}

	/** Checks the user and the password field as TCLogonNamed2Packet fills it. */
	private byte[] logon(byte[] p) throws Exception
	{
		String user = cstring(p, 14, 256);
		String field = cstring(p, 270, 256);
		String password = m_users.get(user);
		String expected = password == null ? null
			: password.isEmpty() ? "" : TCdebug.hexString(TCCrypto.EncryptDataBlock(TCKeys.getLogCredKey(), password.getBytes("ISO-8859-1")), false);
		if (expected == null || !expected.equalsIgnoreCase(field))
		{
			print("logon refused: " + user);
			return body(36, E_ACCESSDENIED);
		}
		print("logon: " + user);
		byte[] b = body(36, 0);
		TCUtils.copy(b, new TCIWENTRYID(TCENTRYTYPE.ET_USER, TCGUIDENTRYTYPE.ETGUID_USER, user.hashCode()).getBytes(), 0, 4, 24);
		TCUtils.copy(b, TCUtils.int322bytes(++m_sequence), 0, 28, 4);
		return b;
	}

	/** Creates the agent's entry and account; answers their entry ID, user name and password. */
	private byte[] registerAgent(byte[] p) throws Exception
	{
		String instance = cstring(p, 30, 64);
		String computer = cstring(p, 94, 64);
		String user = "ORAAGENT_" + computer + "_" + instance;
		byte[] random = new byte[8];
		new SecureRandom().nextBytes(random);
		String password = TCdebug.hexString(random, false);
		m_users.put(user, password);

		Entry entry = new Entry();
		entry.id = new TCIWENTRYID(TCENTRYTYPE.ET_USER, TCGUIDENTRYTYPE.ETGUID_USER, ++m_sequence).getBytes();
		entry.parent = new byte[24];
		TCData data = new TCData();
		data.AddChunk(TChunks.CT_NAME, user);
		entry.data = data.GetHeader();
		store(0).put(key(entry.id), entry);
		print("registered agent " + user + " for " + computer + "/" + instance + " as entry " + describe(entry.id));

		byte[] b = body(4 + 24 + 256 + 256, 0);
		TCUtils.copy(b, entry.id, 0, 4, 24);
		TCUtils.copy(b, user.getBytes(), 0, 28, user.length());
		TCUtils.copy(b, password.getBytes(), 0, 284, password.length());
		return b;
	}

	/** This machine is the master; no slave, resilience off. */
	private byte[] resilienceInfo() throws Exception
	{
		String master = InetAddress.getLocalHost().getHostName();
		byte[] b = body(4 + RESILIENCEINFO.size(), 0);
		TCUtils.copy(b, master.getBytes(), 0, 4, Math.min(31, master.length()));
		print("resilience info: master " + master);
		return b;
	}

	private byte[] createEntry(byte[] p) throws Exception
	{
		byte[] id = new TCIWENTRYID(new TCENTRYTYPE(int32(p, 18)), guidAt(p, 22), ++m_sequence).getBytes();
		byte[] b = body(28, 0);
		TCUtils.copy(b, id, 0, 4, 24);
		return b;
	}

	private static TCGUID guidAt(byte[] p, int off) throws Exception
	{
		TCGUID guid = new TCGUID();
		guid.attach(TCUtils.getSubBytes(p, off, 16));
		return guid;
	}

	private byte[] saveEntry(byte[] p) throws Exception
	{
		int storeType = int32(p, 14);
		Entry entry = new Entry();
		entry.id = TCUtils.getSubBytes(p, 18, 24);
		entry.parent = TCUtils.getSubBytes(p, 42, 24);
		entry.data = TCUtils.getSubBytes(p, 74, int32(p, 70));
		store(storeType).put(key(entry.id), entry);
		if (storeType == TCSTORETYPE.STYP_LOG.toInt())
		{
			TCData data = new TCData();
			data.attach(entry.data);
			print("log entry: " + data.getTextChunk("NAME") + " [" + data.getIntChunk("TYPE") + "] " + data.getTextChunk("TEXT"));
		}
		else
			print("saved entry " + describe(entry.id) + " parent " + describe(entry.parent) + ":" + describeData(entry.data));
		return body(4, 0);
	}

	private byte[] openEntry(byte[] p) throws Exception
	{
		Entry entry = store(int32(p, 14)).get(key(TCUtils.getSubBytes(p, 18, 24)));
		if (entry == null)
			return body(4, E_ENTRY_NOT_FOUND);
		byte[] b = body(4 + 24 + 4 + 4, 0);
		TCUtils.copy(b, entry.parent, 0, 4, 24);
		TCUtils.copy(b, TCUtils.int322bytes(entry.data.length), 0, 32, 4);
		return concat(b, entry.data);
	}

	private byte[] deleteEntry(byte[] p) throws Exception
	{
		Entry entry = store(int32(p, 14)).remove(key(TCUtils.getSubBytes(p, 18, 24)));
		if (entry == null)
			return body(4, E_ENTRY_NOT_FOUND);
		print("deleted entry " + describe(entry.id));
		return body(4, 0);
	}

	/** Every entry of the store whose ID holds the GUID, as 56-byte records plus data. */
	private byte[] openMultiple(byte[] p) throws Exception
	{
		byte[] guid = TCUtils.getSubBytes(p, 18, 16);
		byte[] b = body(8, 0);
		int count = 0;
		for (Entry entry : store(int32(p, 14)).values())
		{
			if (!Arrays.equals(TCUtils.getSubBytes(entry.id, 4, 16), guid))
				continue;
			byte[] record = new byte[56];
			TCUtils.copy(record, entry.id, 0, 0, 24);
			TCUtils.copy(record, entry.parent, 0, 24, 24);
			TCUtils.copy(record, TCUtils.int322bytes(entry.data.length), 0, 52, 4);
			b = concat(b, concat(record, entry.data));
			count++;
		}
		TCUtils.copy(b, TCUtils.int322bytes(count), 0, 4, 4);
		return b;
	}

	/** The children of a parent, filtered by entry type and GUID when their flags are set. */
	private byte[] findFirst(byte[] p) throws Exception
	{
		byte[] parent = TCUtils.getSubBytes(p, 18, 24);
		LinkedList<Entry> found = new LinkedList<Entry>();
		for (Entry entry : store(int32(p, 14)).values())
		{
			if (!Arrays.equals(entry.parent, parent))
				continue;
			if (int32(p, 42) != 0 && int32(entry.id, 0) != int32(p, 46))
				continue;
			if (int32(p, 50) != 0 && !Arrays.equals(TCUtils.getSubBytes(entry.id, 4, 16), TCUtils.getSubBytes(p, 54, 16)))
				continue;
			found.add(entry);
		}
		if (found.isEmpty())
			return body(4, E_ENTRY_NOT_FOUND);
		int handle = m_nextContext++;
		Entry entry = found.removeFirst();
		m_contexts.put(handle, found);
		byte[] b = body(4 + 4 + 24 + 4, 0);
		TCUtils.copy(b, TCUtils.int322bytes(handle), 0, 4, 4);
		TCUtils.copy(b, entry.id, 0, 8, 24);
		TCUtils.copy(b, TCUtils.int322bytes(entry.data.length), 0, 32, 4);
		return concat(b, entry.data);
	}

	private byte[] findNext(byte[] p) throws Exception
	{
		LinkedList<Entry> found = m_contexts.get(int32(p, 18));
		if (found == null || found.isEmpty())
			return body(4, E_ENTRY_NOT_FOUND);
		Entry entry = found.removeFirst();
		byte[] b = body(4 + 24 + 4, 0);
		TCUtils.copy(b, entry.id, 0, 4, 24);
		TCUtils.copy(b, TCUtils.int322bytes(entry.data.length), 0, 28, 4);
		return concat(b, entry.data);
	}

	private byte[] closeContext(byte[] p) throws Exception
	{
		return body(4, m_contexts.remove(int32(p, 18)) == null ? E_INVALIDARG : 0);
	}

	/** Checks that the task exists, then prints it with its step and variables. */
	private byte[] queueTask(byte[] p) throws Exception
	{
		byte[] taskID = TCUtils.getSubBytes(p, 194, 24);
		Entry task = store(0).get(key(taskID));
		if (task == null)
		{
			print("queue task " + describe(taskID) + ": no such task");
			return body(4, E_ENTRY_NOT_FOUND);
		}
		TCData data = new TCData();
		data.attach(task.data);
		TCIWENTRYID step = new TCIWENTRYID();
		step.attach(TCUtils.getSubBytes(p, 218, 24));
		StringBuffer sb = new StringBuffer("queued task " + int32(taskID, 20) + " '" + data.getTextChunk(TChunks.CT_NAME) + "' step " + step.getSeq());
		int count = int32(p, 270);
		int pos = 274;
		for (int i = 0; i < count; i++)
		{
			int size = int32(p, pos + 268);
			byte[] value = TCUtils.getSubBytes(p, pos + TASKVARIABLE.getBaseLen(), size);
			sb.append(", ").append(cstring(p, pos, 256)).append("=").append(int32(p, pos + 256) == 0 ? new String(value) : TCdebug.hexString(value, false));
			pos += TASKVARIABLE.getBaseLen() + size;
		}
		print(sb.toString());
		return body(4, 0);
	}
}
