/*
 * Polls a queue folder for .tcc files and turns their lines into queued tasks. run builds the
 * folder path under the working directory and loops: runInt lists the files, processList handles
 * each one, and the thread then sleeps m_queueIdle milliseconds. processFile reads a file line by
 * line: PAR lines add a variable to m_vars, which is reset for each file, and RT lines go to
 * runtaskHandler, which checks the step version and sends QueueTask with the variables collected
 * so far. A file is deleted on success or on E_ORAGENT_INVALIDSTEP; if deletion fails, its name
 * goes into m_filesProcessed so later passes only retry the delete and do not run it again. init
 * must succeed before start, and shutdown clears m_running.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class TCQueueThread extends Thread
{
	private TCAgentOraConfig m_agentConfig;
	/**
	 * Set true by run and false by shutdown; checked after each pass and before each file, so a
	 * pass in progress stops at the next file.
	 */
	boolean m_running;
	/**
	 * Variables from the PAR lines of the file being processed; only those read before an RT line
	 * are sent with that task.
	 */
	TCVariables m_vars;
	TCEventLogServices m_eventLogServices;

	/**
	 * Names of files that were handled but could not be deleted; matched by exact, case-sensitive
	 * name.
	 */
	private Vector m_filesProcessed;

	public void shutdown()
	{
		m_running = false;
		// waitForSync is synchronized on this, like runInt, so this call blocks until any pass in
		// progress releases the monitor.
		waitForSync();
	}

	synchronized public void waitForSync()
	{
	}

	private String getStackTrace(Throwable t){
		// Joins the frames with CRLF after each one; a throwable with no frames gives an empty
		// string.
		StackTraceElement[] se = t.getStackTrace();
    	String stack = "";
    	try{
    		for	(StackTraceElement s : se){
				stack += s.toString();
				stack += "\r\n";
				
			}
    	}
		catch (Exception e)
		{
		}
		return stack;
	}

	public long init(TCAgentOraConfig config, TCEventLogServices eventLogServices)
	{
		// On success stores both services and returns 0; otherwise it records E_INVALIDARG in
		// m_hResult and returns it, and run later exits with E_UNEXPECTED because m_agentConfig is
		// still null.
		if ((config != null) && (eventLogServices != null))
		{
    		m_agentConfig = config;
			this.m_eventLogServices = eventLogServices;

			m_filesProcessed = new Vector ();

			return 0;
		}
		else
		{
			m_hResult = TCErrors.E_INVALIDARG;
			return m_hResult; 
		}
	}

	private String [] listDir(String cacheDir)
	{
		File dir = new File(cacheDir);

		// File.list returns null when the path is not a readable directory; anyCache turns that
		// into TCInvalidCacheDirException.
		return dir.list(new TCQueueFilter());
	}

	private boolean anyCache(String cacheDir)
		throws TCInvalidParameterException
		, TCInvalidCacheDirException
	{
		boolean result = false; 

		// Null or empty folder names throw TCInvalidParameterException; an existing folder with no
		// .tcc files yields false, not an exception.
		if ((cacheDir != null) && (cacheDir.compareTo("") != 0))
		{
			String [] cacheContent = this.listDir(cacheDir);

			if (cacheContent != null)
			{
				if (cacheContent.length > 0)
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
			else
			{
				throw new TCInvalidCacheDirException();
			}
		}
		else
		{
			throw new TCInvalidParameterException(); 
		}

		return result;
	}

	private long runtaskHandler(TCAgentProtoHandler handle)
	{
		long hRes = 0;
		TCClientConnectorServices clnt = null;
		int taskID;
		int stepVer;
		int stepID;


		// Any of taskID, stepVer or stepID equal to -1 returns the handler's own m_hResult without
		// contacting the server.
		taskID = handle.getTaskID();

		if (taskID == -1)
		{
			TCSynchronizedOutput.display("New TPDHEADER included. 180");
			TCSynchronizedOutput.display("TCQueueThread:runtaskHandler taskID=-1");

			return handle.m_hResult;
		}

		stepVer = handle.getStepVer();

		if (stepVer != -1)
		{
			stepID = handle.getStepID();
			if (stepID != -1)
			{
				TCSynchronizedOutput.display("TCQueueThread runTaskHandler taskID=" + taskID + " stepID=" + stepID + " hRes = " + hRes);

				// The step version is returned through the static
				// TCClientConnectorHelper.m_intResult; a nonzero hRes here skips queueing and is
				// returned, so processList keeps the file for a later pass.
				hRes = TCClientConnectorHelper.getStepVer(stepID, m_agentConfig);
				if (hRes == 0)
				{
					int stepVerTask = (int) TCClientConnectorHelper.m_intResult;
				
					TCSynchronizedOutput.display("stepVerTask != stepVer " + stepVerTask + "  " + stepVer);

					if (stepVerTask == stepVer)
					{
						try
						{
							clnt = new TCClientConnectorServices(m_agentConfig, true);

							if (clnt.m_hResult == 0L)
							{
								try
								{
									TCSynchronizedOutput.display("TCQueueThread:runtaskhandler taskID =" + taskID);
									// Sends the variables gathered from PAR lines earlier in the
									// same file.
									hRes = clnt.QueueTask(taskID, stepID, m_vars);
								}
						        catch (Exception e)
								{
        							if (clnt != null)
        							{
			        					clnt.close();
										clnt = null;
        							}
									
									m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR,	
										"Task " + taskID + " couldn't be queued QueueTask failed =" + e.getMessage() + " stack = " + getStackTrace(e), 0, false);

									// A failed send is reported as a socket write error and
									// returned at once, so processList leaves the file in the
									// cache.
									hRes = TCErrors.E_ORAGENT_CANNOTWRITESOCKET;
									return hRes;
								}

								if (hRes == 0)
								{

									TCSynchronizedOutput.display("TCQueueThread:runtaskhandler hRes =" + hRes);
								}
								else
								{
        							if (clnt != null)
        							{
										clnt.close();
										clnt = null;
        							}

									TCSynchronizedOutput.display("TCQueueThread:runtaskhandler clnt.QueueTask hRes =" + hRes);
									m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, 
											"Task " + taskID + " couldn't be queued QueueTask failed with hRes =" + hRes, 0, false);
									// This result is turned into E_ORAGENT_INVALIDSTEP, which makes
									// processList delete the file.
									if (hRes == TCErrors.E_ENTRY_NOT_FOUND)
									{
										m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, 
											"Task " + taskID + " couldn't be queued QueueTask failed with hRes =" + hRes + ". Entry was not found. TCC file will be removed.", 0, false);
										hRes = TCErrors.E_ORAGENT_INVALIDSTEP;
									}
								}
							}
							else // m_hResult != 0
							{
								m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, "Task " + taskID + " couldn't be queued, clnt not connected with hResult = " + clnt.m_hResult, 0, false);
								// A connection failure is returned as E_ORAGENT_CANNOTCONNECT,
								// which also keeps the file for the next pass.
								hRes = TCErrors.E_ORAGENT_CANNOTCONNECT; 
								return hRes;
							}

						}
						catch (Exception e)
						{
        					if (clnt != null)
        					{
				        		clnt.close();
								clnt = null;
        					}

							m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, "Task " + taskID + " couldn't be queued =" + e.getMessage() + " stack = " + getStackTrace(e), 0, false);

							hRes = TCErrors.E_ORAGENT_CANNOTWRITESOCKET;
						}
						
        				// Closes the connection after a queued task or a caught exception, where
        				// the inner paths did not already close it.
        				if (clnt != null)
        				{
        					clnt.close();
        					clnt = null;
        				}
					}
					//if stepVers are not equal
					else
					{
						String taskname = TCClientConnectorHelper.getTaskName(taskID, m_agentConfig);
						if (taskname != null)
						{
							m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, 
							"Task '" + taskname + "' could not be run because the Trigger was created against an older Task version. Please wait for the Task changes to propagate, and try again.", 0, false);
						}
						else
						{
							m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, 
							"Task '" + taskID + "' could not be run because the Trigger was created against an older Task version. Please wait for the Task changes to propagate, and try again.", 0, false);
						
						}
						// Returning 0 makes processList delete the file, so a stale trigger is
						// logged once and not retried.
						hRes = 0; // Don't try again
					}
				}	// getStepVer
				else
				{
					TCSynchronizedOutput.display("TCQueueThread:TCClientConnectorHelper.getStepVer stepID=" + stepID + " hRes = " + hRes);
				}
			}
			else
			{
				TCSynchronizedOutput.display("TCQueueThread:runtaskHandler stepID=-1");
				return handle.m_hResult;
			}
		}
		else
		{
			TCSynchronizedOutput.display("TCQueueThread:runtaskHandler stepVer=-1");
			return handle.m_hResult;
		}

		return hRes;
	}

	private long processCommand(String command, BufferedReader handle, String fName)
	{
		long hRes = 0;
		TASKVARIABLE tcVar = null;

		// A null line counts as success.
		if (command == null)
			return 0;

		TCAgentProtoHandler handleWithCmd = new TCAgentProtoHandler();
		hRes = handleWithCmd.init(command);
		
		if (hRes != 0)
		{
			return hRes;
		}
		
		// A nonzero init result is returned before anything is logged.
		m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_INFORMATION, "processCommand: _command = " + command, hRes, false);
		
		String cmd = handleWithCmd.getCommand();

		if (cmd == null)
		{
			// Lines without a command, and unknown commands below, return
			// E_ORAGENT_INVALIDTCCFILE; processFile turns that into 0, so such a file stops
			// processing and is then deleted as if it succeeded.
			return TCErrors.E_ORAGENT_INVALIDTCCFILE; 
		}
		
		m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_INFORMATION, "processCommand: command = " + cmd, hRes, false);
		
		if (cmd.compareTo("PAR") == 0)
		{
		
			// The parser receives the open reader and the file name; a null result returns the
			// parser's m_hResult, which stops the file.
			tcVar = handleWithCmd.getTCVariable(handle, fName);
			if (tcVar == null)
			{
				hRes = handleWithCmd.m_hResult;
				return hRes;
			}
		
			m_vars.addItem(tcVar);
		}
		else if (cmd.compareTo("RT") == 0)
		{
			hRes = runtaskHandler(handleWithCmd);
			if (hRes != 0)
			{
				m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, "processCommand: Error processing task =" + hRes, hRes, false);
			}
		}
		else
		{
			m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, "processCommand: Cache file is corrupted or contains invalid command = " + cmd, TCErrors.E_ORAGENT_INVALIDCOMMAND, false);
			hRes = TCErrors.E_ORAGENT_INVALIDTCCFILE;
		}
		
		return hRes;
	}

	private long processFile(String entry)
	{
		long hR = 0;
		BufferedReader handle = null;
		FileReader fReader = null;
		File file = null;
		String sRead;

		if (entry == null)
		{
			return TCErrors.E_INVALIDARG;
		}

		String thisFile = m_fullCachePath + entry;
		// Names without the .tcc suffix return 0 without being opened.
		if (entry.endsWith(".tcc") || entry.endsWith(".TCC"))
		{
		}
		else
			return 0;
		
		file = new File(thisFile);
		
		m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_INFORMATION, "processFile started file = " + thisFile, hR, false);

		// Fresh variable list per file, so PAR values never carry over between files.
		m_vars = new TCVariables();

		try
		{
         // Wrap the FileReader in a BufferedReader
			fReader = new FileReader (file);
         	handle = new BufferedReader (fReader);
		}
		catch (FileNotFoundException e)
		{
			// A missing file returns E_UNEXPECTED; processList logs it and leaves the name for the
			// next pass.
			return TCErrors.E_UNEXPECTED;
		}

		try
		{
			// Empty lines are skipped; the first failing command ends the loop, so later lines of
			// that file are not run.
			while ((sRead = handle.readLine ()) != null) 
			{
				// Suppress empty lines -------------------------------------------
				if ( sRead.compareTo("") != 0)
				{
					m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_INFORMATION, "processFile handle.readLine() = " + sRead, hR, false);
					// m_hResult is used here as scratch for each line's result; run overwrites it
					// after the pass.
					m_hResult = processCommand(sRead, handle, entry);
					if (m_hResult != 0)
					{
						if (m_hResult != TCErrors.E_ORAGENT_INVALIDTCCFILE)
						{
							// Only this branch sets hR, so the file result is nonzero only for
							// errors other than E_ORAGENT_INVALIDTCCFILE.
							hR = m_hResult;
							m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, "process command failed with hResult " + hR + "file =" + entry, hR, false);
						}
						else
							m_hResult = 0;
						break;
					}
				}
			}
			handle.close();
			fReader.close();
			// Nulling the readers after closing them keeps the finally block from closing them a
			// second time.
			handle = null;
			fReader = null;

			file = null;
		}
		catch (IOException e)
		{
			m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, "processFile: Cache file reading error;" + entry, TCErrors.E_ORAGENT_CANNOTREADFILE, false);
			hR = TCErrors.E_ORAGENT_CANNOTREADFILE;
		}
		finally
		{
			try
			{
				if (handle != null)
					handle.close();
				if (fReader != null)
					fReader.close();
			}
			catch (IOException e)
			{
			}
		}
		return hR;
	}

	private boolean fileProcessed(String entry)
	{
		int i;
		boolean result = false;


		// Linear scan of the processed names by exact string match.
		for (i = 0; i < m_filesProcessed.size(); i++)
		{

			if (entry.compareTo((String)m_filesProcessed.get(i)) == 0)
			{
				result = true;
				break;
			}
		}

		return result;
	}

	private boolean deleteFileProcessed(String entry)
	{
		int i;
		boolean result = false;


		// Removes only the first matching name, then stops.
		for (i = 0; i < m_filesProcessed.size(); i++)
		{

			if (entry.compareTo((String)m_filesProcessed.get(i)) == 0)
			{
				m_filesProcessed.remove(i);
				result = true; 
				break;
			}
		}

		return result;
	}

	private long processList(String [] source)
	{
		long hRes = 0;
		File file = null;
		boolean del = false; 

		if (source == null)
		{
			return TCErrors.E_INVALIDARG;
		}

		// hRes holds the result of the last file actually processed; for example, file A failing
		// with an error and file B succeeding gives 0.
		for (int i=0; i < source.length; i++)
		{
			if (m_running == false)
			{
				// Shutdown stops the pass between files and reports 0.
				return 0;
			}

			String fileName = m_fullCachePath + source[i];
 
			if (fileProcessed(source[i]) == false)
			{
				hRes = processFile(source[i]);
				if (hRes != 0)
				{
					if (hRes == TCErrors.E_ORAGENT_INVALIDSTEP)
					{
						m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_WARNING, 
						"Error processing cache file;" + source[i] + "'. The corresponded task has been removed.", hRes, false);

			  			file = new File(fileName);
						// If deletion fails, the name is remembered so the next pass does not run
						// the file's RT line again.
						del = file.delete();
						if (del == false)
						{
							m_filesProcessed.add(source[i]);
						}
					}
					else
					{
						// Leave the bad file in the cache ----------------------------
						m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, "processList: Error processing cache file;" + source[i] + "'", hRes, false);
					}
				}
				else
				{
					// Delete the file if it's good -------------------------------
					file = new File(fileName);
					TCSynchronizedOutput.display("deleting queue file " + fileName);
					del = file.delete();
					if (del == false)
					{
						m_filesProcessed.add(source[i]);
						TCSynchronizedOutput.display("delete failed for file " + fileName);
					}
				}
			}

			else
			{
				// A file already handled is only deleted; once deletion succeeds its name is
				// dropped from the list.
				file = new File(fileName);
				del = file.delete();
				if (del == true)
					deleteFileProcessed(source[i]);
			}
		}

		return hRes;
	}

	synchronized private long runInt()
	{
		String [] content = null;
		boolean res = false;

		try
		{
			// Exceptions from anyCache are only logged, and m_hResult is returned unchanged; with
			// no .tcc files it is also unchanged.
			res = anyCache(m_agentConfig.m_queueFolder);

			if (res == true)
			{
				content = listDir(m_agentConfig.m_queueFolder);
				m_hResult = processList(content);
			}
		}
		catch (TCInvalidParameterException e)
		{
			m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, "runInt: TCInvalidParameterException exception raised.", TCErrors.E_INVALIDARG, false);
		}
		catch (TCInvalidCacheDirException e)
		{
			m_eventLogServices.createLogEntry("Oracle Agent Queue Processor", TCEVENTLOGTYPE.LT_ERROR, "runInt: The cache folder does not exist;" + m_agentConfig.m_queueFolder, TCErrors.E_ORAGENT_INVALIDCACHEFOLDER, false);
		}

		return m_hResult;
	}

	public void run()
	{
		String cRoot = null;

		// m_running is set before the config check, so a thread started without init exits with
		// E_UNEXPECTED while the flag stays true.
		m_running = true;

		if (m_agentConfig == null)
		{
			m_hResult = TCErrors.E_UNEXPECTED; 
			return;
		}

		cRoot = System.getProperty("user.dir");
		// Files are opened through this absolute prefix, while listDir uses the relative queue
		// folder; both resolve against the working directory.
		m_fullCachePath = cRoot + File.separatorChar + m_agentConfig.m_queueFolder + File.separatorChar;
		TCSynchronizedOutput.display("TCQueueThread: m_fullCachePath = " + m_fullCachePath);

		while (m_running)
		{
			m_hResult = runInt();

			if (m_running == false)
			{
				return;
			}
			
			System.gc();

			try
			{
				// An interrupt only cuts the sleep short; the loop ends only when m_running is
				// false.
				Thread.sleep(m_agentConfig.m_queueIdle);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Shared status word written by init, processFile, runInt and run; each pass overwrites it.
	 */
	public long m_hResult = 0L;
	/**
	 * Absolute queue folder ending in a separator, set by run; processFile and processList prepend
	 * it to file names.
	 */
	private String m_fullCachePath;
}
