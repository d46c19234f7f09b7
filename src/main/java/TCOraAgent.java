/*
 * Runs the agent process: it loads oraconfig.cfg into a shared static TCAgentOraConfig, then
 * either runs a one-shot command (-logintest, -uninstall, -install) and returns, or starts the
 * long-running service. The service path retries GetResilinceInfo until the server answers, saves
 * the updated config, opens the event log, registers a shutdown hook, and starts the event
 * configuration thread. If queuing is set it also starts the queue thread, and it finally blocks
 * in runListener. runListener hands every accepted socket to its own TCReqHandler thread, and all
 * of them share the same config and log services. -debug and -package only set static flags before
 * the service path starts.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;

public class TCOraAgent {
	
	
	
	/**
	 * Printed to the console at startup and written as the first information entry in the event
	 * log; it already ends in CRLF.
	 */
	public static final String AGENT_VER = "TaskCentre Oracle Agent version v7.0 (build 6618) has started.\r\n";

	
	/**
	 * Static so that main, GetResilinceInfo and runListener share one set of services; main
	 * assigns each one before anything here reads it.
	 */
	private static TCECPThread m_eventConfigThread;
	private static TCQueueThread m_queueThread;
	private static TCShutdownHookThread m_hookThread;
	private static TCEventLogServices m_eventLogServices;
	private static TCAgentOraConfig m_agentConfig;

	/**
	 * Set only by -debug or -package; here it gates the extra resilience output in
	 * GetResilinceInfo and the "Debug mode on" line.
	 */
	public static boolean m_debug= false;
	public static boolean m_custPackage= false;
	/**
	 * Contents of the -package file as one string with line breaks removed, or null when no
	 * package file was loaded.
	 */
	public static String m_strfilePackage = null;
	
	/**
	 * Reads a text file into one string. readLine drops line terminators, so the lines "select 1"
	 * and "from t" become "select 1from t". Returns null if the file cannot be opened or a read
	 * fails; an empty file gives an empty string.
	 */
	private static String loadQueryFromFile(String strFilePath)
	{
		File file = new File(strFilePath);
		FileReader fr;
		try 
		{
			fr = new FileReader(file);
		} 
		catch (FileNotFoundException e1)
		{
			return null;
		}
		BufferedReader br = new BufferedReader(fr);
		StringBuffer strData = new StringBuffer();

		try
		{
			String curString;
			while ((curString = br.readLine()) != null)
			{
				strData.append(curString);
			}
			fr.close();
			br.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return strData.toString();
	}
	
	/**
	 * Asks the server for its master and slave names and its resilience flag, and copies them into
	 * the shared config. Returns E_ORAGENT_CANNOTCONNECT when the connection cannot be built and
	 * E_UNEXPECTED when the request throws. Otherwise it returns 0, including when the reply is
	 * null and the config is left unchanged; main retries until it gets 0.
	 */
	private static long GetResilinceInfo()
	{
		TCClientConnectorServices ccs = null;
		try
		{
				ccs = new TCClientConnectorServices(m_agentConfig,false);
		}
		catch (Exception e1) 
		{
			if(m_debug == true)
				TCSynchronizedOutput.display("Cant connect to the Server : "+e1.getLocalizedMessage());
			return TCErrors.E_ORAGENT_CANNOTCONNECT;
		}
		RESILIENCEINFO resilienceInfo;
		try 
		{
			resilienceInfo = ccs.GetResilienceInfo();
		} 	
		catch (Exception e1) 
		{
			e1.printStackTrace();
			return TCErrors.E_UNEXPECTED;
		}
		if(m_debug == true && resilienceInfo != null)
		{
			TCSynchronizedOutput.display("Master = "+resilienceInfo.strMasterSvr);
			TCSynchronizedOutput.display("Slave = "+resilienceInfo.strSlaveSvr);
			TCSynchronizedOutput.display("Turned on? "+resilienceInfo.Flags);
		}
		if(resilienceInfo != null)
		{
			m_agentConfig.m_MasterSvr = resilienceInfo.strMasterSvr;
			m_agentConfig.m_SlaveSvr = resilienceInfo.strSlaveSvr;
			m_agentConfig.m_ResilienceOn = resilienceInfo.Flags;
		}
		return 0;
	}
	
	public static void main(String[] args) {
		long hResult = 0;
		m_debug= false;
		m_custPackage= false;
		// English default locale for all locale-sensitive formatting later in the process.
		Locale.setDefault(Locale.ENGLISH);
		
		TCSynchronizedOutput.display(AGENT_VER);

		// read agent config
		TCAgentOraConfigServices oraCS = new TCAgentOraConfigServices();
		oraCS.init("oraconfig.cfg");
		m_agentConfig = new TCAgentOraConfig();
		try {
			hResult = oraCS.read(m_agentConfig);
		} catch (Exception e) {
			hResult = TCErrors.E_ORAGENT_UNKNOWN;
			TCSynchronizedOutput.display("TCOraAgent::oraCS.read() failed." + e.getMessage());
		}

		// Any nonzero read result ends the process, including a thrown exception mapped to
		// E_ORAGENT_UNKNOWN; the exit status is 0 even on this failure.
		if (hResult != 0) {
			TCSynchronizedOutput.display("TCOraAgent::oraCS.read() failed hResult = " + hResult);
			System.exit(0);
		}
		// The host name is the key for both -install, which stores it in the entry, and
		// -uninstall, which matches stored entries against it; without it the method returns
		// before any option is handled.
		InetAddress localhost = null;
		try {
			localhost = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return;
		}
		

		// handle command line options
		if (args.length > 0)
		{
			// Checks the pair args[2] and args[3] through LogonNamedEx against the server named in
			// args[1] on fixed port 4222. It uses a throwaway config so the loaded one is
			// untouched, and it reads args[1] to args[3] unconditionally.
			if (args[0].compareTo("-logintest") == 0) 
			{
				TCAgentOraConfig testcfg = new TCAgentOraConfig();
				String lpAgentPass = null;
				testcfg.m_tcServer = args[1];
				testcfg.m_MasterSvr = args[1];
				testcfg.m_tcPort = 4222;
				TCClientConnectorServices ccs;
				try {
					ccs = new TCClientConnectorServices(testcfg, false);
					lpAgentPass = ccs.LogonNamedEx(args[2],args[3]);
					if(lpAgentPass == null)
						TCSynchronizedOutput.display("Can not log in to the server = "+ccs.m_hResult);
					else
						TCSynchronizedOutput.display("LogIn successfull");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// Removes this host's registration. Every global config entry whose ORATRIGCT_COMP
			// chunk equals the local host name is deleted, and entries whose chunk cannot be read
			// are skipped. The first failed delete stops the loop with an error.
			if (args[0].compareTo("-uninstall") == 0)
			{
				TCClientConnectorServices ccs = null;
				try {
					ccs = new TCClientConnectorServices(m_agentConfig,false);
				}
				catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (hResult != 0) {
					TCSynchronizedOutput.display("Agent Unregistration failure hResult = " + hResult);
					return;
				}
				// delete entry
				try {
					TCSTOREENTRY[] foundEntries = ccs.OpenMultipleEntriesByGUID(TCSTORETYPE.STYP_CONFIG,
							TCGUIDENTRYTYPE.ETGUID_TCORAAGENT_GUID_GLOBAL);
					if (foundEntries != null) {
						for (int i = 0; i < foundEntries.length; i++) {

							TCData data = foundEntries[i].getData();
							String nodename = null;
							try {
								nodename = data.getTextChunk(TChunks.ORATRIGCT_COMP);
							} catch (Exception e) {
								continue;
							}
							if (nodename != null && nodename.compareTo(
									localhost.getHostName()) == 0) {
								// match
								hResult = ccs.DeleteEntry(TCSTORETYPE.STYP_CONFIG, foundEntries[i].getEntryID());
								if (hResult != 0) {
									TCSynchronizedOutput.display("Agent Unregistration failure hResult = " + hResult);
									return;
								}

							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				TCSynchronizedOutput.display("Agent unregistered successfully.");
				return;
			}
			// Registers this host and instance with the server, stores a config entry describing
			// it, and saves the returned agent identity to the local config file; args[1] names
			// the instance and defaults to INSTANCE01.
			if (args[0].compareTo("-install") == 0) {
				
				TCData data = new TCData();
				TCIWENTRYID parentAgentIde = new TCIWENTRYID();
				TCIWENTRYID aeid = new TCIWENTRYID();
				TCIWENTRYID triggerde = new TCIWENTRYID();
				String instanceStr;
				if(args.length>1)
					instanceStr = args[1];
				else
					instanceStr = new String("INSTANCE01");
				TCClientConnectorServices ccs = null;
				long SearchCTX;

				try {
					ccs = new TCClientConnectorServices(m_agentConfig,false);
					// aeid is filled in by RegisterAgent and is later stored both in the entry and
					// in the config.
					hResult = ccs.RegisterAgent(TCGUIDENTRYTYPE.ETGUID_TCORAAGENT_GUID_CONFIG,
							localhost.getHostName(), instanceStr, aeid);
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
				if (hResult != 0) {
					TCSynchronizedOutput.display("Agent Registration failure hResult = " + hResult);
					return;
				}
		        // The registration reply carries the agent username and password; it is taken from
		        // ccs before any further request is sent on it.
		        TCRegisterAgentReplyPacket packet = (TCRegisterAgentReplyPacket)ccs.m_lastReceivedPacket;
				TCSTOREENTRY entry= new TCSTOREENTRY();
				try {
					// entry receives the found root entry, whose id serves as the parent argument
					// in SaveEntry below; only the first result is used, so the search handle is
					// closed at once.
					SearchCTX = ccs.FindFirstByParentCTX(TCSTORETYPE.STYP_CONFIG,parentAgentIde, 
							TCENTRYTYPE.ET_APDROOT,
							TCGUIDENTRYTYPE.ETGUID_TCORAAGENT_GUID_GLOBAL,
							entry);
					hResult = ccs.CloseCTXHandle(TCSTORETYPE.STYP_CONFIG,SearchCTX);				
					hResult = ccs.CreateEntry(TCSTORETYPE.STYP_CONFIG, TCENTRYTYPE.ET_ACTIONPROVDATA, 
							TCGUIDENTRYTYPE.ETGUID_TCORAAGENT_GUID_GLOBAL, triggerde);
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}				
				// Both the connector's own status and the returned code must be zero before the
				// entry is filled.
				if(ccs.m_hResult != 0)
				{
					TCSynchronizedOutput.display("Agent Registration failure hResult = " + hResult);
					return;
				}
				if (hResult != 0) {
					TCSynchronizedOutput.display("Agent Registration failure hResult = " + hResult);
					return;
				}
				// The entry records the host name, instance, agent id bytes and polling interval;
				// -uninstall later matches on the host-name chunk.
				data.AddChunk(TChunks.ORATRIGCT_COMP, localhost.getHostName());
				data.AddChunk(TChunks.ORATRIGCT_INST, instanceStr);
				data.AddChunk(TChunks.ORATRIGCT_AEID,aeid.getBytes());
				data.AddChunk(TChunks.ORATRIGCT_POLI,m_agentConfig.m_pollingInterval);
				try {
					hResult = ccs.SaveEntry(TCSTORETYPE.STYP_CONFIG,triggerde, entry.getEntryID(), 0, data);
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
				if (hResult != 0) {
					TCSynchronizedOutput.display("Agent Registration failure hResult = " + hResult);
					return;
				}
				// The local config is changed and written only after every server step succeeded,
				// so an earlier failure returns without touching oraconfig.cfg.
				m_agentConfig.m_eidAgent = aeid;
				m_agentConfig.m_agentPass = packet.getPasswordStr();
				m_agentConfig.m_agentName = packet.getUsernameStr();
				try {
					hResult = oraCS.write(m_agentConfig);
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
				if (hResult != 0) {
					TCSynchronizedOutput.display("TCOraAgent::oraCS.write() failed hResult = " + hResult);
					System.exit(0);
				}
				TCSynchronizedOutput.display("Agent Registration successfull.");
				return;
			}
			// -debug and -package fall through to normal startup, and any other first argument is
			// ignored.
			if (args[0].compareTo("-debug") == 0) {
				m_debug= true;
			}
			else if (args[0].compareTo("-package") == 0) 
			{
				m_debug= true;
				m_custPackage= true;
				// args[1] is read unconditionally; a file that cannot be loaded just turns the
				// custom package off again.
				m_strfilePackage = loadQueryFromFile(args[1]);
				if(m_strfilePackage == null)
				{
					m_custPackage= false;
					TCSynchronizedOutput.display("Custom package not used sorry");
				}
				else
					TCSynchronizedOutput.display("Custom package used!!!");
			}
			
		}

		// Blocks startup until the server answers, retrying every 4 seconds; an interrupt only
		// cuts one wait short.
		while ((hResult = GetResilinceInfo()) != 0) {
			TCSynchronizedOutput.display("TCOraAgent::GetResilinceInfo failed hResult = " + hResult);
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {

			}
		}
		// write ConfigFile
		try {
			// Saves the config, which now holds the resilience fields just fetched.
			oraCS.write(m_agentConfig);
		} catch (Exception e1) {
			TCSynchronizedOutput.display("TCOraAgent::oraCS.write failed : " + e1.getLocalizedMessage());
			return;
		}

		// create event log services
		m_eventLogServices = new TCEventLogServices();
        hResult = m_eventLogServices.init(m_agentConfig);
        
		// Failures before this point can only go to the console; from here on errors are also
		// written to the event log.
		if (hResult != 0) 
		{
			TCSynchronizedOutput.display("TCOraAgent::m_eventLogServices.init() failed hResult = " + hResult);
			System.exit(0);
		}
		m_eventLogServices.createLogEntry(getAgentName(), TCEVENTLOGTYPE.LT_INFORMATION, AGENT_VER, 0, true);

		// ECPThread
		m_eventConfigThread = new TCECPThread();

		// The hook gets the log services and the event configuration thread now; the queue thread
		// is attached later, and only if queuing is on.
		m_hookThread = new TCShutdownHookThread();
		m_hookThread.init(null, m_eventConfigThread, null, m_eventLogServices);
		// register hook
		Runtime.getRuntime().addShutdownHook(m_hookThread);
		
		// The hook was registered before this init, so it is already in place for every
		// System.exit call below.
		hResult = m_eventConfigThread.init(m_agentConfig, m_eventLogServices);
		if (hResult != 0) 
		{
			TCSynchronizedOutput.display("TCOraAgent::m_eventConfigThread.init() failed hResult = " + hResult);
			m_eventLogServices.createLogEntry(getAgentName(), TCEVENTLOGTYPE.LT_ERROR,
					"TCOraAgent::m_eventConfigThread.init() failed", hResult, true);
			System.exit(0);
		}
		
		m_eventConfigThread.start();
		try
		{
            // Short pause so the thread has a moment to set m_hResult if it fails early; a failure
            // after this check is not seen here.
            Thread.sleep(20);
        }
		catch (InterruptedException e)
		{
        }
		if (m_eventConfigThread.m_hResult != 0) 
		{
			TCSynchronizedOutput.display("TCOraAgent::m_eventConfigThread.start() failed hResult = " + m_eventConfigThread.m_hResult);
			m_eventLogServices.createLogEntry(getAgentName(), TCEVENTLOGTYPE.LT_ERROR,
					"TCOraAgent::m_eventConfigThread.start() failed", m_eventConfigThread.m_hResult, true);
			System.exit(0);
		}
		
		if(m_debug)
			TCSynchronizedOutput.display("Debug mode on");
		TCSynchronizedOutput.display("Event Configuration Thread Processor has started.");


		// Queuing is on only for the exact value 1.
		if (m_agentConfig.m_useQueuing == 1) {
			m_queueThread = new TCQueueThread();
			// The hook is given the queue thread before that thread is initialised and started.
			m_hookThread.setQueueThread(m_queueThread);
			hResult = m_queueThread.init(m_agentConfig, m_eventLogServices);
			if (hResult != 0) {
				TCSynchronizedOutput.display("TCOraAgent::m_queueThread.init() failed hResult = " + hResult);
				m_eventLogServices.createLogEntry(getAgentName(), TCEVENTLOGTYPE.LT_ERROR,
						"TCOraAgent::m_queueThread.init() failed", hResult, true);
				System.exit(0);
			}
			m_queueThread.start();
			if (m_queueThread.m_hResult != 0) {
				TCSynchronizedOutput.display("TCOraAgent::m_queueThread.start() failed hResult = " + m_queueThread.m_hResult);
				m_eventLogServices.createLogEntry(getAgentName(), TCEVENTLOGTYPE.LT_ERROR,
						"TCOraAgent::m_queueThread.start() failed", m_queueThread.m_hResult, true);
				System.exit(0);
			}
			TCSynchronizedOutput.display("Queue Thread Processor has started.");
		}

		// accept and handle client requests
		hResult = runListener(m_agentConfig.m_agentPort);
		if (hResult != 0) {
			TCSynchronizedOutput.display("TCOraAgent::RunListener() failed hResult = " + hResult);
			m_eventLogServices.createLogEntry(getAgentName(), TCEVENTLOGTYPE.LT_ERROR, "TCOraAgent::RunListener() failed",
					hResult, true);
			System.exit(0);
		}
	}

	/**
	 * Accepts clients on agentPort and starts one TCReqHandler thread per connection; a failed
	 * accept or handler init drops only that client, and the loop goes on. bRun is never cleared,
	 * so the only return is E_ORAGENT_CANNOTCREATESOCKET when the port cannot be bound.
	 */
	private static long runListener(int agentPort) {

		boolean bRun = true;
		ServerSocket listener = null;
		long hResult = 0;
		try {
			listener = new ServerSocket(agentPort);
		} catch (IOException e) {
			m_eventLogServices.createLogEntry(getAgentName(), TCEVENTLOGTYPE.LT_ERROR,
					"Error creating server socket." + e.getMessage(), TCErrors.E_ORAGENT_CANNOTCREATESOCKET,
					true);
			return TCErrors.E_ORAGENT_CANNOTCREATESOCKET;
		}
		TCSynchronizedOutput.display("TCOraAgent: start listening...");

		while (bRun == true) {
			Socket client = null;
			TCReqHandler reqHnd;
			try {
				client = listener.accept();
			} catch (IOException e) {
				TCSynchronizedOutput.display("TCOraAgent: Client request can not be accepted." + e.getMessage());
				continue;
			}
			reqHnd = new TCReqHandler(client, m_agentConfig);
			hResult = reqHnd.init(m_eventLogServices);
			if (hResult != 0) {
				m_eventLogServices.createLogEntry(getAgentName(), TCEVENTLOGTYPE.LT_ERROR,
						"Request handler cannot be created.", hResult, true);
				TCSynchronizedOutput.display("TCOraAgent: Request handler can not be created hResult = " + hResult);
				continue;
			}

			reqHnd.start();
		}
		return hResult;
	}
	
	/**
	 * Source name for every event log entry written here; each call builds a new String.
	 */
	public static String getAgentName()
	{
		return new String("Oracle Agent");
	}
}
