/**
 * A thread whose run logs a closing entry and then stops the event log services, the event-config
 * thread and the queue thread in that order, skipping any reference that is null. init sets the
 * references before run, and setQueueThread can swap the queue thread later. Three of the fields
 * are static and are shared by every instance.
 */
class TCShutdownHookThread extends Thread
{
	
	private TCOraAgent m_oraAgentThread;
	private static TCECPThread m_eventConfigThread;
	private static TCQueueThread m_queueThread;
	
	private static TCEventLogServices m_eventLogServices;
	
	public void init(TCOraAgent OraAgentThread, TCECPThread EventConfigThread, 
			TCQueueThread QueueThread, TCEventLogServices EventLogServices) 
	{
		m_oraAgentThread = OraAgentThread;
		m_eventConfigThread = EventConfigThread;
		m_queueThread = QueueThread;
		m_eventLogServices = EventLogServices;
	}
	
	public void setQueueThread(TCQueueThread QueueThread) 
	{
		m_queueThread = QueueThread;
	}
	
	public void run() 
	{
		// Tell the running services and threads to shut down
		TCSynchronizedOutput.display("TCOraAgent is shutting down...");
		if(m_eventLogServices != null) {
			m_eventLogServices.createLogEntry(TCOraAgent.getAgentName(), TCEVENTLOGTYPE.LT_INFORMATION, "The Oracle Trigger Agent has been shut down", 0L, true);
			m_eventLogServices.shutdown();
		}
		
		if(m_eventConfigThread != null)
			m_eventConfigThread.shutdown();
		
		if(m_queueThread != null)
			m_queueThread.shutdown();
		
	}
	
}
