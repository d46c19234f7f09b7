/*
 * Serves one client socket per thread using a line-based protocol. run reads one line at a time,
 * parses it with TCAgentProtoHandler and dispatches on the command: HI, LI, CHK_CONN, TAB, COL,
 * PAR, RT or BYE. Each handler answers with an OK line, an error line, or data ended by "." The
 * JDBC connection that LI stores serves the later CHK_CONN, TAB and COL commands. PAR lines
 * collect variables in m_vars, and RT decodes them and queues a task through a client connector;
 * on most RT failures the request is written to a file in the queue folder. init must run before
 * start, and a failed handler or unknown command closes the connection.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.crypto.Cipher;

/**
 * Each instance owns one connection: its streams, its JDBC connection and its collected PAR
 * variables. Only the request counter is shared across all instances.
 */
public class TCReqHandler extends Thread
{
	public TCReqHandler(Socket socket, TCAgentOraConfig agentConfig)
	{
		super("TCReqHandler");
		m_socket = socket;
		m_agentConfig = agentConfig;		
		String sysRoot = System.getProperty("user.dir");
		// The cache path always ends with a separator so that a file name can be appended
		// directly, as cacheTaskRequest does for the .tcc name. For example, a user.dir of
		// /opt/agent with a queue folder named queue gives /opt/agent/queue/.
		m_fullCachePath = sysRoot + File.separatorChar + m_agentConfig.m_queueFolder + File.separatorChar;
		
	}

	/**
	 * getStackTrace
	 * Get exception stack trace
	 */
	private String getStackTrace(Throwable t)
	{
		// Builds only the list of stack frames, one frame per line, each ended by CR LF. The
		// exception message and any cause are not included, so every caller appends e.getMessage()
		// itself.
		StackTraceElement se[] = t.getStackTrace();
		String stack = "";
		
		try
		{
			for (int i = 0; i < se.length; i++)
			{
				stack += se[i].toString();
				stack += "\r\n";
			}
		}
		catch (Exception e)
		{
			//NOP (something is wrong)
		}
		return stack;
	}
	
	/**
	 * Initializes the CreqHandler
	 */
	public long init(TCEventLogServices _eventLogServices)
	{
		// A null log service is rejected because every later method logs through
		// m_eventLogServices without checking it.
		if(_eventLogServices == null)
			return TCErrors.E_INVALIDARG;
		
		m_eventLogServices = _eventLogServices;
		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
				"init m_fullCachePath="+ m_fullCachePath, 0, false);
		
		try
		{
		  // With no socket the method still returns 0 and leaves all four stream fields null.
		  // sendMessage checks m_os for that case.
		  if (m_socket != null)
		  {
			  // The readers and writers use the platform default charset. The buffered pair
			  // wrapping them, m_is and m_os, is what the rest of the class reads and writes.
			  m_isr = new InputStreamReader(m_socket.getInputStream());
			  m_osr = new OutputStreamWriter (m_socket.getOutputStream());
			  m_is = new BufferedReader (m_isr);
			  m_os = new BufferedWriter (m_osr);
		  }
		  return 0L;
		} catch (IOException e)
		{
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"init error="+  e.getMessage() + " stack= \r\n"+getStackTrace(e), 0, false);
			
			return TCErrors.E_ORAGENT_IOSOCKET;
		}


	}

	/**
	 * getReqCounts
	 * Return number of requets serviced so far
	 */
	public long getReqCounts()
	{
		// Returns the static counter that run increments once per started connection. The value
		// therefore covers every TCReqHandler in the process, not only this one.
		return m_reqCount;
	}

	/**
	 * readCommand
	 * Read a socket 
	 */
	public long readCommand()
	{
		try
		{
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_INFORMATION,
					"readCommand started", 0, false);
			// readLine strips the line terminator and returns null at end of stream. In that case
			// this method still returns 0, and run passes the null line on to handler.init.
			m_lastCommandR = m_is.readLine();
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_INFORMATION,
					"readCommand ended", 0, false);

		}
		catch (IOException e)
		{
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"readCommand error="+  e.getMessage()+ " stack= \r\n"+getStackTrace(e), 0, false);
			return TCErrors.E_ORAGENT_IOSOCKET;
		}
		return 0L;
	}

	/**
	 * writeCommand
	 * Perform write into the socket
	 */
	public long writeCommand()
	{
		try
		{
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_INFORMATION,
					"writeCommand started", 0, false);
			// A null or empty reply is replaced so the peer always receives some text. No line
			// terminator is added, so the caller must put its own in m_lastCommandW.
			if(m_lastCommandW == null || m_lastCommandW.compareTo("") == 0)
				m_lastCommandW = new String("<no data>");
			m_os.write(m_lastCommandW);
			m_os.flush();
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_INFORMATION,
					"writeCommand m_lastCommandW="+  m_lastCommandW, 0, false);
		}
		catch (IOException e)
		{
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"wrteCommand error="+  e.getMessage()+ " stack= \r\n"+getStackTrace(e), 0, false);
			return TCErrors.E_ORAGENT_IOSOCKET;
		}
		return 0L;
	}

	/**
	 * sendMessage
	 * Send a message to the socket
	 */
	private long sendMessage(String msg, boolean bAddCR, boolean bFlush, boolean bRemove)
	{
		// m_os is null when init ran without a socket or after closeConnection. That case is
		// reported with the same code as a failed write.
		if(m_os != null)
		{
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_INFORMATION,
					"sendMessage strMsg="+  msg, 0, false);

			try
			{
				// bRemove turns each LF into a space so that a multi-line text, such as a database
				// error, travels as one protocol line. CR characters are left as they are.
				if(bRemove)
				{
				   msg = msg.replaceAll("\n"," ");
				}
				m_os.write(msg);
				// newLine writes the platform line separator. Without bFlush the text stays in the
				// buffer until a later flushed write, which is how TAB and COL send their data and
				// its "." terminator together.
				if(bAddCR)
				  m_os.newLine();
				if(bFlush)
				  m_os.flush();

				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_INFORMATION,
						"sendMessage finished strMsg="+  msg, 0, false);

			}
			catch (IOException e)
			{
				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"sendMessage error="+  e.getMessage()+ " stack= \r\n"+getStackTrace(e), 0, false);

				return TCErrors.E_ORAGENT_CANNOTWRITESOCKET;	 
			}
		}
		else
		{
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"sendMessage cannot write socket m_os = null", 0, false);

			return TCErrors.E_ORAGENT_CANNOTWRITESOCKET;

		}
		return 0L;
	}

	private long hiHandler(TCAgentProtoHandler handler)
	{
		long hRes = 0;
		
		// The banner obtained from the parser is kept in m_oracleVer, and the reply is a single OK
		// line.
		m_oracleVer = handler.getOraBanner();
		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
				"hiHandler handler strMsg="+  m_oracleVer, 0, false);


		hRes = sendMessage("OK", true, true, false);
		if(hRes != 0)
			return hRes;

		//TODO send any other OK data here
		return hRes;
	}
	private long loginHandler(TCAgentProtoHandler handler)
	{
		long hRes= 0;

		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
				"tableHandler loginHandler ", 0, false);

		// The connection is kept in m_jdbc for later CHK_CONN, TAB and COL commands on this
		// socket, and closeConnection disconnects it.
		m_jdbc = handler.getConnection();
		if(m_jdbc == null)
		{
			// On failure the reply is "Err " plus the parser's decimal code, and that code is
			// returned; run closes the connection unless the code is 0. For example, code 5 gives
			// the line "Err 5".
			hRes = handler.m_hResult;
			String errTxt = "Err " + hRes ;
			sendMessage(errTxt, true, true, true);
		}
		else
		{
			hRes = sendMessage("OK", true, true, false);
			if(hRes != 0)
				return hRes;
		}
		return hRes;
	}

	private long checkOracleToAgentConnectivityHandler(TCJDBCServices jdbc)
	{
		long hRes= 0;
		try
		{

			String localhost = InetAddress.getLocalHost().getHostName();
			// The one-element array and the two builders serve as out-parameters that are read
			// after the call. connectableRef[0] is preset to false, so if the call never sets it
			// the target counts as unreachable.
			Boolean[] connectableRef = new Boolean[1];
		
			StringBuilder  connErrMessageRef = new StringBuilder();
			StringBuilder  connErrCodeRef = new StringBuilder();

			connectableRef[0] = false;
			String retTxt = "OK";

			
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_INFORMATION,
					"checkOracleToAgentConnectivityHandler started strHost="+  localhost, 0, false);

			// The local host name and the configured agent port are handed to the JDBC service for
			// its connectivity check.
			long checkRes = jdbc.checkOracleToAgentConnectivity(localhost, m_agentConfig.m_agentPort, connectableRef, connErrCodeRef, connErrMessageRef);
			if(checkRes != 0)
			{
				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"checkOracleToAgentConnectivityHandler failed errorCode="+  checkRes, 0, false);

				// A failed call is reported as its code in eight hex digits, followed by a comma
				// and an empty message. For example, a checkRes of 26 gives "ERR 0x0000001a,".
				retTxt = "ERR " + String.format("0x%08x",checkRes) + "," ;
			}
			else {
				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"checkOracleToAgentConnectivityHandler errorCode="+  checkRes, 0, false);

				if(connectableRef[0] == false)
				{
					m_eventLogServices.createLogEntry ("TCReqHandler", 
							TCEVENTLOGTYPE.LT_ERROR,
							"checkOracleToAgentConnectivityHandler connectableRef[0]=false", 0, false);

					// A successful call that reports the target as unreachable gives "ERR
					// <code>,<message>", built from the two builders. In every other case retTxt
					// stays "OK".
					retTxt = "ERR " +connErrCodeRef + "," + connErrMessageRef;
				}

			}
			hRes = sendMessage(retTxt, true, true, false);
			if(hRes != 0)
				return hRes;
		}

		catch (Exception e) {
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"checkOracleToAgentConnectivityHandler error="+ e.getMessage()+ " stack = " + getStackTrace(e), 0, false);
			// Any exception, including the one from a null jdbc when no LI has succeeded, is
			// answered with "ERR ##" plus its message. hRes is still 0 here, so the connection
			// stays open.
			sendMessage("ERR ##" +e.getMessage(), true, true, false);
			return hRes;
		}
		return hRes;
	}

	private long tableHandler(TCAgentProtoHandler handler, TCJDBCServices jdbc)
	{
	    long hRes = 0;
		String strMsg;
		// A null jdbc, meaning no successful LI, returns E_INVALIDARG without a reply, and run
		// then closes the connection.
		if(jdbc == null)
			return TCErrors.E_INVALIDARG;


		strMsg = jdbc.getTables();
		// The outcome of getTables is read from the static TCError fields rather than from its
		// return value. The error reply passes through bRemove so that a multi-line message stays
		// on one line.
		if(TCError.m_hResult != 0)
		{
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"tableHandler failed ="+ TCError.m_hResult, 0, false);

			hRes = TCError.m_hResult;
			String errTxt = "ERR " + hRes + "," + TCError.m_errorMsg;
			sendMessage(errTxt, true, true, true);
			return hRes;
		}
		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
				"tableHandler handler strMsg="+  strMsg, 0, false);

		// The listing is buffered with no line break and no flush. It goes out together with the
		// "." terminator written next.
		hRes = sendMessage(strMsg, false, false, false);
		if(hRes != 0)
			return hRes;

		hRes = sendMessage(".", true, true, false);
		if(hRes != 0)
			return hRes;
		//TODO send any other OK data here
		return hRes;
	}

	private long columnHandler(TCAgentProtoHandler handler, TCJDBCServices jdbc)
	{
		long hRes= 0;
		String strMsg = "";

		if(jdbc == null)
			return TCErrors.E_INVALIDARG;

		String param = handler.getParameter(1);
		if(param == null )
			return TCErrors.E_UNEXPECTED;

		// Parameter 1 must hold at least two comma-separated names, and the two are passed in
		// reverse order: "A,B" calls getTableColumns("B", "A"). Extra parts are ignored. With
		// fewer than two parts the method returns E_UNEXPECTED without a reply, which closes the
		// connection.
		String params[] = param.split(",");
		if(params == null || params.length < 2)
			return TCErrors.E_UNEXPECTED;

		//TODO create more robust parsing
		strMsg = jdbc.getTableColumns(params[1], params[0]);
		// A null result is sent as an empty listing, so the reply is just the "." terminator line.
		if(strMsg == null)
			strMsg = "";

		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
				"column handler strMsg="+  strMsg, 0, false);

		hRes = sendMessage(strMsg, false, false, false);
		if(hRes != 0)
			return hRes;
		hRes = sendMessage(".", true, true, false);
		if(hRes != 0)
			return hRes;
		//TODO send any other OK data here
		return hRes;

	}

	/**
	 * Parameter handler
	 * Validated data receives from Oracle agent
	 */
	private long paramHandler(TCAgentProtoHandler handler, BufferedReader  is)
	{
		TCOraVariable var = null;
		long hRes = 0L;

		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
		"paramHandler started", 0, false);


		if(is == null)
		{
			return TCErrors.E_INVALIDARG;
		}

		try
		{
			// getOraVariable is given the connection's own reader. Any lines it reads come from
			// the same stream that readCommand uses, and run's next read starts after them.
			var = handler.getOraVariable(is);
			if(var == null)
			{
				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"variable is null ="+ handler.m_hResult, 0, false);
				return handler.m_hResult;
			}
		}
		catch (Exception e) {
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"paramHandler hRes = "+ handler.m_hResult + " error="+ e.getMessage()+ " stack = " + getStackTrace(e), 0, false);
			return handler.m_hResult;
		}

		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
		"paramHandler strMsg="+  handler.getCommand(), 0, false);

		// The variable is stored still encrypted. It is decrypted only when RT builds task
		// variables, and a cached request writes the encrypted bytes.
		hRes = addVar(var.m_name, var.m_encData, var.m_size, var.m_encryption, var.m_type, var.m_sizeOrig);
		if(hRes != 0)
		{
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
			"paramHandler addVar hRes = "+ hRes, 0, false);
			return hRes;
		}


		// OK is sent only after the variable has been added. A failed addVar returns its code
		// without any reply.
		hRes = sendMessage("OK", true, true, false);			
		if(hRes != 0)
		{
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
			"paramHandler sendMessage hRes = "+ hRes, 0, false);
			return hRes;
		}			

		return hRes;
	}

	/**
	 * Run Task handler
	 */
	private long runtaskHandler(TCAgentProtoHandler handler)
	{
		TCClientConnectorServices clientConnect = null;
		long hRes = 0L;
		int taskID;
		int stepVer;
		int stepID;
		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
		"runtaskHandler started", 0, false);

		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
				"runtaskHandler strMsg="+  handler.getCommand(), 0, false);

		// Each id getter signals failure with -1. The parser's status is returned with no reply
		// sent, and a nonzero status closes the connection.
		if((taskID = handler.getTaskID()) == -1)
		{
			hRes = handler.m_hResult;
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
			"runTaskHandler getTaskID() error=", hRes, false);
			return hRes;
		}
		if((stepVer = handler.getStepVer()) == -1)
		{
			hRes = handler.m_hResult;
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
			"runTaskHandler getStepVer() error=", hRes, false);
			return hRes;
		}
		if((stepID = handler.getStepID()) == -1)
		{
			hRes = handler.m_hResult;
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
			"runTaskHandler getStepID() error=", hRes, false);
			return hRes;
		}

		// The ids are kept in fields because cacheTaskRequest, called from the failure paths
		// below, writes them into the cached RT line.
		m_taskId = taskID;
		m_stepVer = stepVer;
		m_stepID =  stepID;
		
		TCENTRYTYPE et_triggerentry = TCENTRYTYPE.ET_TRIGGERENTRY;
		TCGUID e_toragent_guid = TCGUIDENTRYTYPE.ETGUID_TCORAAGENT_GUID_CONFIG;
		// stepID is the third part of the entry id. The loop further down picks, among the entries
		// returned for the GUID, the one whose sequence number matches this id's.
		TCIWENTRYID entryID = new TCIWENTRYID(et_triggerentry, e_toragent_guid, stepID);
		
		TCSTOREENTRY tcStoreEntry = null;
		
		
		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
		"OpenMultipleEntriesbyGuid entryid= " + stepID, 0, false);
		
		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
		"OpenMultipleEntriesbyGuid entryid= " + e_toragent_guid.toString(), 0, false);
		
		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
		"OpenMultipleEntriesbyGuid entryid= " + et_triggerentry.toString(), 0, false);


		// Open a client connector
		try
		{
			// A connector is opened for each RT command. Every return after this point closes it
			// first, on success and on failure alike.
			clientConnect = 
				new TCClientConnectorServices(m_agentConfig, true);
			if(clientConnect == null)
			{
				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"runTaskHandler TCClientConnectorServices null ", 0, false);

				// we could not log in, save a task!
		    	   cacheTaskRequest();
		    	   sendMessage("Err, Can not login to the agent", true, true, false);
		    	   return TCErrors.E_ORAGENT_CANNOTCONNECT;
			}
		}
		catch (Exception e)
		{
			// we could not log in, save a task!
	    	cacheTaskRequest();
	    	if(clientConnect != null)
	    	{
	    		clientConnect.close();
	    	}
	    	clientConnect = null;
	    	sendMessage("Err, Can not login to the agent", true, true, false);

			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"runTaskHandler TCClientConnectorServices error="+ e.getMessage()+ " stack = " + getStackTrace(e), 0, false);

	    	return TCErrors.E_ORAGENT_CANNOTWRITESOCKET;
		}

		
		try
		{
			// Check if the Oracle EP STTEP  entry exists
			TCSTORETYPE triggersStore = TCSTORETYPE.STYP_CONFIG;
			
			// All config-store entries with this GUID are fetched. A null array means the call
			// failed: the request is cached and the connector's m_hResult is returned.
			TCSTOREENTRY entries[] =
					clientConnect.OpenMultipleEntriesByGUID(triggersStore, entryID.getGUID());
			if (entries == null)
			{
				hRes = clientConnect.m_hResult;

				if(clientConnect != null)
		    	{
		    		clientConnect.close();
		    	}
				clientConnect = null;
				// we could not login to the agent cache the task
				cacheTaskRequest();
				
				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"runTaskHandler OpenMultipleEntriesByGUID returns null hRes="+ hRes, 0, false);

				sendMessage("Err, Can not open multiple entries from the agent", true, true, false);

				return hRes;

			}
			
			//TODO: parent trigger may not be same as STTC entry. Consider sending trigger GUID.
			for (int i=0; i < entries.length; i++)
			{
				// The first entry with a matching sequence number is used. If none matches,
				// tcStoreEntry stays null.
				if (entries[i].getEntryID().getSeq() == entryID.getSeq())
				{
					tcStoreEntry = entries[i];
					break;
				}
			}		
		}
		
		catch (Exception e)
		{
			if(clientConnect != null)
	    	{
	    		clientConnect.close();
	    	}
			clientConnect = null;
			// we could not login to the agent cache the task
			cacheTaskRequest();
	    	sendMessage("Err, Can not open multiple entries from the agent", true, true, false);
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"runTaskHandler OpenMultipleEntriesByGUID error="+ e.getMessage()+ " stack = " + getStackTrace(e), 0, false);

			return TCErrors.E_ORAGENT_CANNOTWRITESOCKET;
		}

		if (tcStoreEntry == null)
		{
			// A missing entry is not cached. The peer gets an error line, but 0 is returned, so
			// the connection stays open for more commands.
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_WARNING,
					"runTaskHandler Oracle Event Provider Step does not exist in the Task '"+ m_taskId +"'. The Task has not been queued.", 0, false);

			// cannot find the entry in the agent if the triggers seq number changed we need to reinstall
			sendMessage("Err, Can not run a task", true, true, false);
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"runTaskHandler storeEntry is null", 0, false);
			clientConnect.close();
			return 0L;
		}

		TCData data = null;
		
		try
		{
			data = tcStoreEntry.getData();
		}
		catch (TCNullParameterException e)
		{
		   	if(clientConnect != null)
	    	{
	    		clientConnect.close();
	    	}
		   	clientConnect = null;
			   
			cacheTaskRequest();
			
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"runTaskHandler storeEntry.getData() error="+ e.getMessage() + " stack = " + getStackTrace(e), 0, false);

	    	sendMessage("Err, Can not get data from store entry", true, true, false);
			return TCErrors.E_UNEXPECTED;
		}

		if (data == null)
		{
		   	if(clientConnect != null)
	    	{
	    		clientConnect.close();
	    	}
		   	clientConnect = null;

			cacheTaskRequest();
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
			"runTaskHandler data is null", 0, false);
			sendMessage("Err, Can not get data from store entry", true, true, false);
			return TCErrors.E_UNEXPECTED;
		}

		int storedStepVer = 0;
		try
		{
			// The step version saved in the entry's chunk must equal the one in the RT command
			// before the task is queued.
			storedStepVer = data.getIntChunk(TChunks.ORATRIGCT_ORATRIGGERSTEP);
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		   	if(clientConnect != null)
	    	{
	    		clientConnect.close();
	    	}
		   	clientConnect = null;

		   	cacheTaskRequest();
		   	m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"getIntChunk error="+ e.getMessage() + " stack = " + getStackTrace(e), 0, false);
		   	sendMessage("Err, Can not get Ora Trigger step version chunk", true, true, false);
			return TCErrors.E_UNEXPECTED;
		}	
		
		// A version mismatch is logged and answered with OK, and 0 is returned without queueing or
		// caching. The reply therefore looks the same as a successful run.
		if (storedStepVer != stepVer)
		{
			String taskName = TCClientConnectorHelper.getTaskName(taskID,m_agentConfig);

			if (taskName != null)
			{
				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"runTaskHandler Task '"+ taskName +"' could not be run because the Trigger was created against an older Task version. Please wait for the Task changes to propagate, and try again.", 0, false);
			}
			else
			{

				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"runTaskHandler Task '"+ taskID +"' could not be run because the Trigger was created against an older Task version. Please wait for the Task changes to propagate, and try again.", 0, false);
			}
			sendMessage("OK", true, true, false);
		   	if(clientConnect != null)
	    	{
	    		clientConnect.close();
	    	}
		   	clientConnect = null;

			return 0L;// not an exception, just report it
		}

		try
		{
			TCVariables variables = null;
			// m_vars holds every PAR received since the last RT on this connection. If there were
			// none, QueueTask gets null variables.
			if(m_vars != null)
			{
				variables = createTCVars(m_vars);
				if(variables == null)
				{
				   	if(clientConnect != null)
			    	{
			    		clientConnect.close();
			    	}
				   	clientConnect = null;

					cacheTaskRequest();
					sendMessage("Err, TaskCentre Variable creation failure", true, true, false);
					m_eventLogServices.createLogEntry ("TCReqHandler", 
							TCEVENTLOGTYPE.LT_ERROR,
							"runTaskHandler createTCVars returned null", 0, false);
					hRes = TCErrors.E_UNEXPECTED;
					return hRes;
				}
			}

			// Queue the task
			hRes = clientConnect.QueueTask((int) m_taskId, stepID, variables);
			// A nonzero QueueTask result caches the request, sends an error line and is returned,
			// which makes run close the connection.
			if(hRes != 0)
			{
				//report it and exit
				cacheTaskRequest();
				sendMessage("Err, Can not queue a task", true, true, false);

				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"runTaskHandler QueueTask return an error="+ hRes + " vars="+variables, hRes, false);


			   	if(clientConnect != null)
		    	{
		    		clientConnect.close();
		    	}
			   	clientConnect = null;
				return hRes;
			}
		}
		catch(Exception e)
		{
			// we could not queue, save a task!
			cacheTaskRequest();
		   	if(clientConnect != null)
	    	{
	    		clientConnect.close();
	    	}
		   	clientConnect = null;

		   	m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"QueueTask error="+ e.getMessage()+ " stack = " + getStackTrace(e), 0, false);
		   	sendMessage("Err, Can not queue a task", true, true, false);
			return TCErrors.E_ORAGENT_CANNOTWRITESOCKET;
		}

	   	if(clientConnect != null)
	   	{
	   		clientConnect.close();
	   	}
	   	
	   	clientConnect = null;

	   	// OK is sent only after the task has been queued and the connector closed.
	   	hRes = sendMessage("OK",true,true,false);
	   	if(hRes != 0)
	   	{
	   		return hRes;
	   	}
		

		//TODO send any other OK data here
		return hRes;
		
	}

	/**
	 * run starts a TCReqHandler thread
	 */
	@Override
	public void run()
	{

		// One parser is reused for every command on this connection; handler.init parses each new
		// line again.
		TCAgentProtoHandler handler = new TCAgentProtoHandler();

		synchronized (TCReqHandler.class)
		{
			// The counter is static, so it is updated under the class lock. It counts connections,
			// not commands.
			m_reqCount += 1;
		}

		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
		"run started", 0, false);

		while(true) 
		{
			// Every exit from the loop goes through closeConnection, which also disconnects the
			// database connection opened by LI.
			m_hResult = readCommand();
			if(m_hResult != 0)
			{
				closeConnection();
				return;
			}

			// A null line from end of stream is passed to handler.init, and its result decides
			// whether the loop goes on.
			m_hResult = handler.init(m_lastCommandR);
			if(m_hResult != 0)
			{
				closeConnection();
				return;
			}

			String command = handler.getCommand();
			if(command == null)
			{
				m_hResult =  TCErrors.E_UNEXPECTED;
				closeConnection();
				return;
			}

			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_INFORMATION,
					"run getCommand="+  command, 0, false);

			
			TCSynchronizedOutput.display(command);
			
			if(command.compareTo("HI") == 0)
			{
				
				m_hResult = hiHandler(handler);
				if(m_hResult != 0)
				{
					m_eventLogServices.createLogEntry ("TCReqHandler", 
							TCEVENTLOGTYPE.LT_ERROR,
							"hiHandler failed with="+ m_hResult, 0, false);

					closeConnection();
					return;
				}
			}

			else if(command.compareTo("LI") == 0)
			{
				
				m_hResult = loginHandler(handler);
				if(m_hResult != 0)
				{
					m_eventLogServices.createLogEntry ("TCReqHandler", 
							TCEVENTLOGTYPE.LT_ERROR,
							"loginHandler="+ m_hResult, 0, false);

					closeConnection();
					return;
				}
			}

			else if(command.compareTo("CHK_CONN") == 0)
			{
		    	
				// m_jdbc is null until LI succeeds. The connectivity check answers that case with
				// an error line, while TAB and COL return E_INVALIDARG and so close the
				// connection.
				m_hResult = checkOracleToAgentConnectivityHandler(m_jdbc);
				if(m_hResult != 0)
				{
					m_eventLogServices.createLogEntry ("TCReqHandler", 
							TCEVENTLOGTYPE.LT_ERROR,
							"checkOracleToAgentConnectivityHandler="+ m_hResult, 0, false);

					closeConnection();
					return;
				}
			}

			else if(command.compareTo("TAB") == 0)
			{
				m_hResult = tableHandler(handler, m_jdbc);
				if(m_hResult != 0)
				{
					m_eventLogServices.createLogEntry ("TCReqHandler", 
							TCEVENTLOGTYPE.LT_ERROR,
							"tableHandler="+ m_hResult, 0, false);

					closeConnection();
					return;
				}
			}
			else if(command.compareTo("COL") == 0)
			{
				m_hResult = columnHandler(handler, m_jdbc);
				if(m_hResult != 0)
				{
					m_eventLogServices.createLogEntry ("TCReqHandler", 
							TCEVENTLOGTYPE.LT_ERROR,
							"columnHandler="+ m_hResult, 0, false);

					closeConnection();
					return;
				}
			}

			else if(command.compareTo("PAR") == 0)
			{
				//TODO check the protocol!!
				m_hResult = paramHandler(handler, m_is);
				if(m_hResult != 0)
				{
					m_eventLogServices.createLogEntry ("TCReqHandler", 
							TCEVENTLOGTYPE.LT_ERROR,
							"paramHandler="+ m_hResult, 0, false);

					closeConnection();
					return;
				}
			}
			else if(command.compareTo("RT") == 0 )
			{
				//TODO check the protocol!!
				m_hResult = runtaskHandler(handler);
				// the PAR variables belong to this RT only
				m_vars = null;
				if(m_hResult != 0)
				{
					m_eventLogServices.createLogEntry ("TCReqHandler", 
							TCEVENTLOGTYPE.LT_ERROR,
							"runtaskHandler="+ m_hResult, 0, false);

					closeConnection();
					return;
				}
			}
			
			else if(m_lastCommandR.compareTo("BYE") == 0)
			{
				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_INFORMATION,
						"BYE occured", 0, false);

				closeConnection();
				return;
			}
			else
			{
				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_INFORMATION,
						"Unknown command="+ command, 0, false);

				closeConnection();
				return;
			}
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_INFORMATION,
					"run command handled", 0, false);

		} // while(true)
	}

	private long addVar(String _varName, byte[] _varEncData, long _varSize, TCORAVARIABLEENCRYPTION _encryption, TCORAVARIABLETYPE _varType, long _sizeOrig)
	{
		// Both a null name and null data return E_INVALIDARG, which paramHandler passes back to
		// run, closing the connection.
		if(_varEncData == null || _varName == null)
		{
			return TCErrors.E_INVALIDARG;
		}

		if(m_vars == null)
		{
			// m_vars is created on the first PAR, so null means no PAR has arrived since the last
			// RT.
			m_vars = new Vector();
		}

		TCOraVariable var = new TCOraVariable();

		if(TCOraAgent.m_debug)
		{
			TCSynchronizedOutput.display("TCReqHandler:addVar _varName="+_varName);
			TCSynchronizedOutput.display("TCReqHandler:addVar _size=" +_varSize);
			TCSynchronizedOutput.display("TCReqHandler:addVar _type=" +_varType);
			TCSynchronizedOutput.display("TCReqHandler:addVar _sizeOrig=" +_sizeOrig);
		}

		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
				"TCReqHandler:addVar _varName"+_varName, 0, false);
		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
				"TCReqHandler:addVar _varSize"+_varSize, 0, false);
		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
				"TCReqHandler:addVar _varType"+_varType, 0, false);
		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
				"TCReqHandler:addVar _varSizeOrig"+_sizeOrig, 0, false);


		// Both sizes are narrowed to int by a cast, so values above Integer.MAX_VALUE wrap. A
		// repeated name is appended as a separate entry.
		var.m_size = (int) _varSize;
		var.m_type = _varType;
		var.m_name = _varName;
		var.m_encData = _varEncData;
		var.m_encryption = _encryption;
		var.m_sizeOrig = (int) _sizeOrig;


		m_vars.add(var);

		return 0L;
	}

	/**
	 * Builds one task variable per stored PAR, in arrival order, decrypting each payload. Any
	 * failure to build a variable returns null for the whole set, which runtaskHandler reports as
	 * a variable creation failure.
	 */
	private TCVariables createTCVars(Vector vars)
	{
		
		int iSize =0;
		if(vars == null)
			return null;

		iSize = vars.size();
		TCVariables tcVars = new TCVariables();

		for(int i=0; i<iSize; i++)
		{
			TASKVARIABLE var = null;
			TCOraVariable oraVar = (TCOraVariable) vars.get(i);
			
			TCTASKVARIABLEVALUETYPE valueType = TCTASKVARIABLEVALUETYPE.TVVT_VARIANT;
			// The value type defaults to variant and becomes binary only when the numeric value of
			// the variable's type equals that of TVVT_BINARY.
			if(oraVar.m_type.toInt() == TCTASKVARIABLEVALUETYPE.TVVT_BINARY.toInt()) valueType = TCTASKVARIABLEVALUETYPE.TVVT_BINARY;
			
			// Decryption uses the mode recorded with the variable. m_sizeOrig then trims the
			// decrypted bytes to the original length.
			byte[] data = TCAgentProtoHandler.encryptDecrypt(oraVar.m_encData, oraVar.m_encryption, Cipher.DECRYPT_MODE);
			
			TCVariant v=null;

			if( oraVar.m_type.toInt() == TCORAVARIABLETYPE.TOVT_STRING.toInt() )
			{
				String tmpValue = new String(data);
				// The bytes are decoded with the platform default charset and cut to m_sizeOrig
				// characters. For example, 8 decoded characters with an m_sizeOrig of 5 keep the
				// first 5; a shorter text is kept whole.
				tmpValue = tmpValue.substring(0, Math.min(oraVar.m_sizeOrig, tmpValue.length()));
				
				TCSynchronizedOutput.display("TCReqHandler: Variant = " + tmpValue);
				
				// An empty string becomes an empty variant rather than a string variant.
				if(tmpValue.length() > 0)
				{
					TCSynchronizedOutput.display("TCReqHandler: new Variant being created " + tmpValue);
					v = new TCVariant(tmpValue);
				}
				else
				{
					TCSynchronizedOutput.display("TCReqHandler: new Variant VT_EMPTY being created ");
					v = new TCVariant();
				}
			}
			else
			{
				// Binary values keep min(m_sizeOrig, data.length) bytes. For example, 16 decrypted
				// bytes with an m_sizeOrig of 10 give a 10-byte variant.
				byte[] restData = new byte[Math.min(oraVar.m_sizeOrig, data.length)];
				TCUtils.copy(restData, data, 0, 0, restData.length);
				v = new TCVariant(restData);
			}

			try
			{
				var = new TASKVARIABLE(oraVar.m_name, valueType, v);
			}
			catch (UnsupportedEncodingException e) 
			{
				//TODO:consider Reporting it to the user

				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"createTCVars UnsupportedEncodingException error="+  e.getMessage()+ " stack = " + getStackTrace(e), 0, false);

				return null;
			} 
			catch (TCInvalidParameterException e) 
			{
				//TODO:Consider Reporting it to the user
				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"createTCVars TCInvalidParameterException error="+  e.getMessage()+ " stack = " + getStackTrace(e), 0, false);

				return null;
			}
			tcVars.addItem(var);
		}

		return tcVars;
	}

	/**
	 * Writes each variable as three lines: a PAR header, the encrypted payload in hex, and a "."
	 * line. A null list writes nothing and returns 0. The first IOException stops the loop and
	 * returns E_ORAGENT_CANNOTWRITEFILE.
	 */
	private long cacheParams(BufferedWriter os, Vector vars)
	{
		int iSize;
		int i;

		if(vars == null)
			return 0L;

		iSize = vars.size();

		for(i=0; i<iSize; i++)
		{
			String strData = new String();
			TCOraVariable var = (TCOraVariable) vars.get(i);
			String hexData = TCdebug.hexString(var.m_encData, false);

			strData += "PAR ";
			strData += var.m_name;
			strData += " ";
			strData += var.m_size;
			strData += " ";
			// The header gives S for a string and B for any other type, then an encryption digit:
			// 0 for none, 1 for DES, 2 for any other mode. For example, string X of size 16 with
			// DES and original size 5 gives "PAR X 16 S 1 5 ", with a trailing space.
			if(var.m_type.toInt() == TCORAVARIABLETYPE.TOVT_STRING.toInt())
				strData += "S ";
			else
				strData += "B ";

			if(var.m_encryption.toInt() == TCORAVARIABLEENCRYPTION.TOVE_NONE.toInt())
			{
				strData += "0";
			}
			else if(var.m_encryption.toInt() == TCORAVARIABLEENCRYPTION.TOVE_DES.toInt())
			{
				strData += "1";
			}
			else
			{
				strData += "2";
			}
			strData += " ";
			strData += var.m_sizeOrig;
			strData += " "; 

			TCSynchronizedOutput.display("Parameter Cache: "+strData);

			try {
				os.write(strData);
				os.newLine();
				os.write(hexData);
				os.newLine();
				os.write('.');
				os.newLine();
			} catch (IOException ex) {
				m_eventLogServices.createLogEntry ("TCReqHandler", 
						TCEVENTLOGTYPE.LT_ERROR,
						"cacheParams IOException error="+  ex.getMessage()+ " stack = " + getStackTrace(ex), 0, false);
				return TCErrors.E_ORAGENT_CANNOTWRITEFILE;
			}
		}
		return 0L;

	}

	private long cacheTaskRequest()
	{
		long hRes = 0L;
		File f = null;
		FileWriter filer = null;
		BufferedWriter out = null;

		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
				"cacheTaskRequest occurs", 0, false);


		// Caching runs only when m_useQueuing is exactly 1. Any other value returns 0 without
		// writing anything.
		if(m_agentConfig.m_useQueuing != 1)
			return 0L;

		m_eventLogServices.createLogEntry ("TCReqHandler", 
				TCEVENTLOGTYPE.LT_INFORMATION,
		"cacheTaskRequest caching...", 0, false);

		try {
			// createTempFile picks a unique name starting with cache_ in the queue folder. It
			// throws an IOException if that folder does not exist or cannot be written.
			f = File.createTempFile("cache_", "", new File(m_fullCachePath));
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_INFORMATION,
					"cacheTaskRequest createTempFile  ="+  f.getName(), 0, false);

			filer = new FileWriter(f);
			out = new BufferedWriter(filer);
		} catch (IOException e) {
			hRes = TCErrors.E_ORAGENT_CANNOTCREATEFILE;
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"cacheTaskRequest ioError ="+  e.getMessage()+ " stack = " + getStackTrace(e), 0, false);

			return hRes;
		}

		// Variables are written before the RT line, so the file holds the same PAR-then-RT order
		// that run accepts on the socket.
		hRes = cacheParams(out, m_vars);
		if(hRes != 0)
		{
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"cacheTaskRequest cacheParams returned an error", hRes, false);
			try {
				// Closing the BufferedWriter also closes the FileWriter under it.
				out.close();
			} catch (IOException e) {
			}
			return hRes;
		}


		try {
			// The fields are written in the order task, step version, step id. For example, task
			// 12, version 3 and step 7 give "RT 12 3 7".
			String strVal = "RT " + m_taskId + " " + m_stepVer + " " + m_stepID;
			out.write(strVal);
			out.newLine();
			out.flush();
			filer.flush();
			out.close();
			filer.close();

			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"RT "+ m_taskId + " " + m_stepVer + " " + m_stepID, 0, false);

			filer = null;
			out = null;

			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_INFORMATION,
					"Renaming "+f.getName()+" to "+ m_fullCachePath + f.getName()+".tcc", hRes, false);

			// The .tcc suffix is added only after both writers are closed, so a file with that
			// suffix appears only once its content is complete.
			f.renameTo(new File(m_fullCachePath + f.getName() + ".tcc"));

			return hRes;

		} catch (IOException e) {
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"cacheTaskRequest cannotwrite file ="+  e.getMessage()+ " stack = " + getStackTrace(e), 0, false);

			return TCErrors.E_ORAGENT_CANNOTWRITEFILE;
		}
		catch (Exception e) {
			m_eventLogServices.createLogEntry ("TCReqHandler", 
					TCEVENTLOGTYPE.LT_ERROR,
					"cacheTaskRequest exception occured cannotwrite file ="+  e.getMessage()+ " stack = " + getStackTrace(e), 0, false);

			return TCErrors.E_ORAGENT_CANNOTWRITEFILE;
		}
		finally {
			// out is set to null after a successful close, so this close takes effect only on the
			// exception paths.
			try {
				if(out != null)
					out.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Closes both reader and writer pairs, disconnects m_jdbc and closes the socket, ignoring
	 * every IOException. It then sets the stream and socket fields to null, so a later call skips
	 * them.
	 */
	private long closeConnection()
	{
		if(m_is != null)
		{
			try {
				m_isr.close();
				m_is.close();
			} catch (IOException e) {
			}
		}
		if(m_os != null)
		{
			try {
				m_osr.close();
				m_os.close();
			} catch (IOException e) {
			}
		}
		if(m_jdbc != null)
			m_jdbc.disconnect();
		if(m_socket != null)
		{
			try {
				m_socket.close();
			} catch (IOException e) {
			}
		}
		m_isr = null;
		m_osr = null;
		m_is = null;
		m_os = null;
		m_socket = null;

		return 0L;
	}
	
	//TODO: verHandler method not used
	private long verHandler()
	{

		String key;
		String value;


		StringBuffer strBuff = new StringBuffer();


		Properties props = System.getProperties();
		
		Enumeration en = props.propertyNames();
		while(en.hasMoreElements())
		{ 
			key = (String) en.nextElement();
			value = props.getProperty(key);

			strBuff.append(key);
			strBuff.append("=");
			strBuff.append(value);
			strBuff.append("\r\n");
		}
		strBuff.append(".\r\n");
		m_lastCommandW = strBuff.toString();

		return writeCommand();
	}

	/**
	 * Holds the TCOraVariable objects from the PAR commands since the last RT; it is null when
	 * there are none.
	 */
	private Vector m_vars = null;
	/**
	 * Set by LI and used by CHK_CONN, TAB and COL; disconnected when the connection closes.
	 */
	private TCJDBCServices m_jdbc;

	private TCAgentOraConfig m_agentConfig;
	/**
	 * Set by init; every method logs through it without checking for null.
	 */
	TCEventLogServices m_eventLogServices;

	private BufferedReader m_is = null;
	private BufferedWriter m_os = null;
	private InputStreamReader m_isr;
	private OutputStreamWriter m_osr;
	private Socket m_socket = null;
	private String m_oracleVer;

	/**
	 * The status of the last read, parse or handler step in run. Any nonzero value ends the loop.
	 */
	public long m_hResult;
	private String m_lastCommandR; //last command read
	private String m_lastCommandW; //last command written
	/**
	 * Shared by every instance and updated only under the TCReqHandler class lock.
	 */
	private static long m_reqCount = 0;
	/**
	 * Set by each RT that parses all three ids, and read by cacheTaskRequest to build the cached
	 * RT line.
	 */
	private long m_taskId, m_stepID, m_stepVer;
	private String m_fullCachePath;


}
