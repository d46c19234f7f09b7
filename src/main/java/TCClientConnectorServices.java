/*
 * Wraps each server request in a blocking round trip. A method builds its request packet and an
 * empty reply of the matching type, then request sends the one and reads the other over the single
 * socket that the constructor opens, and the reply's result code lands in m_hResult. Methods check
 * m_hResult for zero before reading reply fields into return values or the caller's
 * out-parameters, so on failure those out-parameters are left as given. Every call overwrites
 * m_hResult and m_lastReceivedPacket, so a caller must read them before the next request; close
 * ends the socket.
 */
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The connection to the server. Each call sends its request packet through TCSocket, reads the
 * matching reply into m_lastReceivedPacket, sets m_hResult from the reply and fills the caller's
 * out-parameters.
 */
class TCClientConnectorServices
{
	/**
	 * Zero means the last reply succeeded, and every method checks it before it trusts any reply
	 * field.
	 */
	public long m_hResult = 0L;
	/**
	 * The reply object of the most recent call, replaced by every request.
	 */
	public TCReplyPacket m_lastReceivedPacket = null;

	private TCSocket m_socket;

	/**
	 * Connects to the configured server; with logon, logs on with the agent's name and password,
	 * and m_hResult tells whether that succeeded.
	 */
	public TCClientConnectorServices(TCAgentOraConfig config, boolean logon)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidParameterException, TCInvalidPacketException
	{
		// The socket opens here, before any logon, so with logon false the object is connected but
		// not logged on.
		m_socket = new TCSocket(config.m_tcServer, config.m_tcPort);
		if (logon)
			LogonNamedEx(config.m_agentName, config.m_agentPass);
	}

	private void request(TCPacket packet, TCReplyPacket reply)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidPacketException
	{
		// The send finishes before the receive starts, so each request has exactly one reply, read
		// into the caller's reply object.
		m_socket.sendPacket(packet, true);
		m_socket.receivePacket(reply, true);
		m_lastReceivedPacket = reply;
		// The code is stored even when it is nonzero, and the calling method decides what a
		// failure means.
		m_hResult = reply.gethResult();
	}

	/**
	 * Returns the password it logged on with, or null when the server refused the logon.
	 */
	public String LogonNamedEx(String username, String password)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidParameterException, TCInvalidPacketException
	{
		request(new TCLogonNamed2Packet(username, password, 0), new TCLogonNamed2ReplyPacket());
		// A non-null return means the logon succeeded.
		return m_hResult == 0L ? password : null;
	}

	/**
	 * Returns null when the request fails.
	 */
	public RESILIENCEINFO GetResilienceInfo()
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidPacketException
	{
		TCGetResilienceInfoReplyPacket reply = new TCGetResilienceInfoReplyPacket();
		request(new TCGetResilienceInfoPacket(), reply);
		return m_hResult == 0L ? reply.getResilienceInfo() : null;
	}

	public long RegisterAgent(TCGUID guid, String computerName, String instance, TCIWENTRYID agentEntryID)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidPacketException, TCEntryDataException
	{
		TCRegisterAgentReplyPacket reply = new TCRegisterAgentReplyPacket();
		request(new TCRegisterAgentPacket(guid, computerName, instance), reply);
		// On failure agentEntryID is left untouched and the nonzero code is returned.
		if (m_hResult == 0L)
			agentEntryID.attach(reply.getEntryID().getBytes());
		return m_hResult;
	}

	public long OpenEntry(TCSTORETYPE storeType, TCIWENTRYID entryID, TCSTOREENTRY entry)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidPacketException, TCEntryDataException
	{
		TCOpenEntryReplyPacket reply = new TCOpenEntryReplyPacket();
		request(new TCOpenEntryPacket(storeType, entryID), reply);
		// The entry keeps the requested ID, with the parent ID and the data taken from the reply.
		if (m_hResult == 0L)
			entry.attach(entryID, reply.getParentEntryID(), reply.getData());
		return m_hResult;
	}

	/**
	 * Returns null when the request fails.
	 */
	public TCSTOREENTRY[] OpenMultipleEntriesByGUID(TCSTORETYPE storeType, TCGUID guid)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidParameterException, TCInvalidPacketException
	{
		TCOpenMultipleEntriesByGUIDReplyPacket reply = new TCOpenMultipleEntriesByGUIDReplyPacket();
		request(new TCOpenMultipleEntriesByGUIDPacket(storeType, guid), reply);
		if (m_hResult != 0L)
			return null;
		// The count is cast to int. A count of 0 yields an empty array, which runInt treats
		// differently from the null of a failed request.
		TCSTOREENTRY[] entries = new TCSTOREENTRY[(int) reply.getCount()];
		for (int i = 0; i < entries.length; i++)
			entries[i] = reply.getItem(i);
		return entries;
	}

	public long CreateEntry(TCSTORETYPE storeType, TCENTRYTYPE entryType, TCGUID guid, TCIWENTRYID entryID)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidParameterException, TCInvalidPacketException, TCEntryDataException
	{
		TCCreateEntryReplyPacket reply = new TCCreateEntryReplyPacket();
		request(new TCCreateEntryPacket(storeType, entryType, guid), reply);
		if (m_hResult == 0L)
			entryID.attach(reply.getEntryID().getBytes());
		return m_hResult;
	}

	public long SaveEntry(TCSTORETYPE storeType, TCIWENTRYID entryID, TCIWENTRYID parentID, int flags, TCData data)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidParameterException, TCInvalidPacketException, InterruptedException
	{
		request(new TCSaveEntryPacket(storeType, entryID, parentID, flags, data), new TCSaveEntryReplyPacket());
		return m_hResult;
	}

	public long DeleteEntry(TCSTORETYPE storeType, TCIWENTRYID entryID)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidPacketException
	{
		request(new TCDeleteEntryPacket(storeType, entryID), new TCDeleteEntryReplyPacket());
		return m_hResult;
	}

	/**
	 * Fills entry with the first child of parentID of that type and GUID, and returns the search
	 * context for CloseCTXHandle (0 when nothing was found).
	 */
	public long FindFirstByParentCTX(TCSTORETYPE storeType, TCIWENTRYID parentID, TCENTRYTYPE entryType, TCGUID guid,
		TCSTOREENTRY entry)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidParameterException, TCInvalidPacketException, TCEntryDataException
	{
		TCFindFirstByParentCTXReplyPacket reply = new TCFindFirstByParentCTXReplyPacket();
		request(new TCFindFirstByParentCTXPacket(storeType, parentID, entryType, guid), reply);
		// On any nonzero result, entry is left untouched and 0 is returned.
		if (m_hResult != 0L)
			return 0L;
		// The entry's parent is the parentID passed in, not a value from the reply.
		entry.attach(reply.getEntryID(), parentID, reply.getData());
		return reply.getContextHandle();
	}

	public long CloseCTXHandle(TCSTORETYPE storeType, long contextHandle)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidPacketException
	{
		request(new TCCloseCTXHandlePacket(storeType, contextHandle), new TCCloseCTXHandleReplyPacket());
		return m_hResult;
	}

	/**
	 * Queues the task with the variables; the step's entry ID goes as the instance ID.
	 */
	public long QueueTask(int taskID, int stepID, TCVariables variables)
		throws IOException, GeneralSecurityException, TCNullParameterException, TCUnexpectedException,
			TCBufferTooSmallException, TCInvalidPacketException, InterruptedException
	{
		// The numeric task and step IDs become entry IDs with fixed entry and GUID types before
		// they are sent.
		TCIWENTRYID task = new TCIWENTRYID(TCENTRYTYPE.ET_TASK, TCGUIDENTRYTYPE.ETGUID_TASK, taskID);
		TCIWENTRYID step = new TCIWENTRYID(TCENTRYTYPE.ET_TRIGGERENTRY, TCGUIDENTRYTYPE.ETGUID_TCORAAGENT_GUID_CONFIG, stepID);
		request(new TCQueueTaskPacket(task, step, variables), new TCQueueTaskReplyPacket());
		return m_hResult;
	}

	public void close()
	{
		try
		{
			// An IOException while closing is dropped, so close can run in cleanup code without a
			// throws clause.
			m_socket.Close();
		}
		catch (IOException e)
		{
		}
	}
}
