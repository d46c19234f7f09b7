/*
 * Runs a polling loop that makes the database triggers match the trigger steps stored on the
 * server. Each pass, runInt, reads the local record file, logs on and fetches every step. It
 * installs a trigger wherever its record is missing, its CRCs differ or the database no longer has
 * it, then drops the triggers whose steps are gone, and writes back the records of the triggers
 * still installed. runInt and waitForSync share the object lock, so shutdown blocks until a
 * running pass ends. init must be called before start, or run stops at once with E_UNEXPECTED.
 */
import java.util.Date;
import java.util.Vector;

/**
 * Event configuration processor: every m_pollingInterval ms it makes the Oracle databases hold
 * exactly the triggers that the server's trigger steps describe, and keeps what it installed in
 * oratriggers.dat.
 */
public class TCECPThread extends Thread
{
	private static final String EVENT_SOURCE = "Oracle Agent Event Configuration Processor";

	private TCAgentOraConfig m_agentConfig;
	/**
	 * Cleared by shutdown; run checks it after each pass and before each new one.
	 */
	boolean m_running;
	TCEventLogServices m_eventLogServices;

	/**
	 * waitForSync is synchronized, as runInt is, so shutdown returns only once any pass in
	 * progress has finished.
	 */
	public void shutdown()
	{
		m_running = false;
		waitForSync();
	}

	/**
	 * The body is empty, so entering the method only waits for the lock that runInt holds.
	 */
	synchronized public void waitForSync()
	{
	}

	public long init(TCAgentOraConfig config, TCEventLogServices eventLogServices)
	{
		if ((config != null) && (eventLogServices != null))
		{
			m_agentConfig = config;
			this.m_eventLogServices = eventLogServices;

			return 0;
		}
		else
		{
			// Only a failure is stored in m_hResult; success leaves it as it was.
			m_hResult = TCErrors.E_INVALIDARG;
			return m_hResult;
		}
	}

	private void logError(String text, long hRes)
	{
		m_eventLogServices.createLogEntry(EVENT_SOURCE, TCEVENTLOGTYPE.LT_ERROR, text, hRes, false);
	}

	/**
	 * Takes the record of the step's trigger out of records, or returns null when there is none.
	 */
	private TCORAFILETRIGGERS takeRecord(Vector records, TCEVENTCONFIG step)
	{
		// Removing the match leaves records holding only the records that no step claims, and
		// runInt drops those later. Only the first match is taken.
		for (int i = 0; i < records.size(); i++)
		{
			TCORAFILETRIGGERS record = (TCORAFILETRIGGERS)records.get(i);
			if (record.HOST.compareTo(step.ORATRIGCT_ORAHOST) == 0 && record.PORT == step.ORATRIGCT_ORAPORT
				&& record.SID.compareTo(step.ORATRIGCT_SID) == 0 && record.USER.compareTo(step.ORATRIGCT_LOGINNAME) == 0
				&& record.TRIGGER.compareTo(step.ORATRIGCT_TRIGGERNAME) == 0)
			{
				records.remove(i);
				return record;
			}
		}
		return null;
	}

	/**
	 * Drops the old trigger if it exists, runs the custom package and the step's script, and
	 * commits.
	 */
	private long install(TCJDBCServices jdbc, TCEVENTCONFIG step)
	{
		long hRes = 0;

		if (jdbc.triggerExists(step.ORATRIGCT_TRIGGERNAME, step.ORATRIGCT_LOGINNAME))
			hRes = jdbc.dropTrigger(step.ORATRIGCT_TRIGGERNAME);
		// When m_custPackage is set, the package runs on every install, before the step's script.
		if (hRes == 0 && TCOraAgent.m_custPackage)
			hRes = jdbc.executeDDL(TCOraAgent.m_strfilePackage);
		if (hRes == 0)
			hRes = jdbc.executeDDL(step.ORATRIGCT_SCRIPT);
		if (hRes == 0)
			hRes = jdbc.commit();
		// Even when every step returned zero, the install still fails if jdbc recorded an error in
		// m_error.
		if (hRes == 0)
			hRes = jdbc.m_error.m_hResult;
		return hRes;
	}

	synchronized long runInt()
	{
		TCOraTriggersFileServices triggersFile = new TCOraTriggersFileServices();
		TCSTOREENTRY [] steps = null;
		TCClientConnectorServices clnt = null;
		long hRes = 0;
		long failure = 0;

		try
		{
			// An unreadable record file stops the pass before anything touches the server or a
			// database.
			hRes = triggersFile.getTriggers();
			if (hRes != 0)
			{
				logError("Cannot read oratriggers.dat", hRes);
				return hRes;
			}
			clnt = new TCClientConnectorServices(m_agentConfig, true);
			// When the logon fails, steps stays null and the logon error is carried into hRes.
			if (clnt.m_hResult == 0L)
				steps = clnt.OpenMultipleEntriesByGUID(TCSTORETYPE.STYP_CONFIG, TCGUIDENTRYTYPE.ETGUID_TCORAAGENT_GUID_CONFIG);
			hRes = clnt.m_hResult;
		}
		catch (Exception e)
		{
			hRes = TCErrors.E_ORAGENT_TCSERVERNOTAVAIL;
		}
		if (clnt != null)
			clnt.close();
		// Only a failure leaves steps null. An empty array from a reachable server is not null, so
		// every recorded trigger would be dropped below.
		if (steps == null)
		{
			// the server cannot be reached: nothing changes
			logError("The trigger steps cannot be read from the server, hResult = " + hRes, hRes);
			return hRes;
		}

		Vector records = triggersFile.m_vecTriggers;
		Vector kept = new Vector();

		for (int i = 0; i < steps.length; i++)
		{
			TCEVENTCONFIG step;
			try
			{
				// A step that cannot be parsed is skipped. Its record, if any, stays in records,
				// so it is dropped below as if the step were gone.
				step = new TCEVENTCONFIG(steps[i].getData());
			}
			catch (Exception e)
			{
				failure = TCErrors.E_ORAGENT_INVALIDSTEP;
				logError("Trigger step cannot be read: " + e, failure);
				continue;
			}

			TCORAFILETRIGGERS record = takeRecord(records, step);
			TCJDBCServices jdbc = new TCJDBCServices();
			jdbc.init(step.ORATRIGCT_ORAHOST, step.ORATRIGCT_ORAPORT, step.ORATRIGCT_SID, step.ORATRIGCT_LOGINNAME,
				step.ORATRIGCT_PASSWORD, step.ORATRIGCT_CONNECTAS);

			// Example: a record with CRC1 1001 and a step now carrying 1111 is reinstalled. With
			// equal CRCs and the trigger still present, no database change is made.
			if (record == null || record.CRC1 != step.ORATRIGCT_CRC1 || record.CRC2 != step.ORATRIGCT_CRC2
				|| !jdbc.triggerExists(step.ORATRIGCT_TRIGGERNAME, step.ORATRIGCT_LOGINNAME))
			{
				hRes = install(jdbc, step);
				if (hRes != 0)
				{
					logError("Trigger " + step.ORATRIGCT_TRIGGERNAME + " cannot be installed in " + step.ORATRIGCT_ORAHOST + ":"
						+ step.ORATRIGCT_ORAPORT + ":" + step.ORATRIGCT_SID + ": " + jdbc.m_error.m_errorMsg, hRes);
					// After a failed install, an older record, if present, is still kept below, so
					// the next pass tries again; a new step leaves no record.
					failure = hRes;
				}
				else
				{
					record = new TCORAFILETRIGGERS();
					record.HOST = step.ORATRIGCT_ORAHOST;
					record.PORT = step.ORATRIGCT_ORAPORT;
					record.SID = step.ORATRIGCT_SID;
					record.TRIGGER = step.ORATRIGCT_TRIGGERNAME;
					record.CRC1 = step.ORATRIGCT_CRC1;
					record.CRC2 = step.ORATRIGCT_CRC2;
					record.TIMESTAMP = new Date();
					record.USER = step.ORATRIGCT_LOGINNAME;
					record.PASS = step.ORATRIGCT_PASSWORD;
					record.CONNECTAS = step.ORATRIGCT_CONNECTAS;
				}
			}
			jdbc.disconnect();
			if (record != null)
				kept.add(record);
		}

		// the records left belong to steps that are no longer on the server
		for (int i = 0; i < records.size(); i++)
		{
			TCORAFILETRIGGERS record = (TCORAFILETRIGGERS)records.get(i);
			TCJDBCServices jdbc = new TCJDBCServices();
			jdbc.init(record.HOST, record.PORT, record.SID, record.USER, record.PASS, record.CONNECTAS);
			// Reset for each record, so a trigger that is already absent counts as dropped.
			hRes = 0;
			if (jdbc.triggerExists(record.TRIGGER, record.USER))
				hRes = jdbc.dropTrigger(record.TRIGGER);
			jdbc.disconnect();
			if (hRes != 0)
			{
				logError("Trigger " + record.TRIGGER + " cannot be dropped from " + record.HOST + ":" + record.PORT + ":"
					+ record.SID + ": " + jdbc.m_error.m_errorMsg, hRes);
				failure = hRes;
				// A record whose drop failed is kept, so the next pass tries the drop again.
				kept.add(record);
			}
		}

		try
		{
			hRes = triggersFile.putTriggers(kept);
		}
		catch (Exception e)
		{
			hRes = TCErrors.E_ORAGENT_CANNOTWRITEFILE;
		}
		if (hRes != 0)
		{
			logError("Cannot write oratriggers.dat", hRes);
			failure = hRes;
		}

		// clearList runs only after a pass with no failure of any kind.
		if (failure == 0)
			m_eventLogServices.clearList();

		return failure;
	}

	public void run()
	{
		m_running = true;

		if (m_agentConfig == null)
		{
			m_hResult = TCErrors.E_UNEXPECTED;
			return;
		}

		while (m_running)
		{
			runInt();

			if (m_running == false)
			{
				return;
			}

			try
			{
				// An interrupt only ends the sleep early; the loop then checks m_running again.
				Thread.sleep(m_agentConfig.m_pollingInterval);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Set to E_UNEXPECTED when run starts without init, or to E_INVALIDARG by a failed init.
	 */
	public long m_hResult = 0L;
}
