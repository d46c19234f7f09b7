/**
 * Plain holder for the agent settings that TCAgentOraConfigServices reads from and writes to a
 * line-based file; m_useQueuing holds 1 or 0.
 */
class TCAgentOraConfig {
  public TCIWENTRYID m_eidAgent;
  public String m_agentFolder;
  public String m_tcServer;
  public int m_tcPort;
  public String m_agentName;
  public String m_agentPass;
  public int m_agentPort;
  public int m_useQueuing;
  public int m_queueIdle;
  public String m_elfName;
  public String m_queueFolder;
  public int m_pollingInterval;
  public int m_ResilienceOn;
  public String m_MasterSvr;
  public String m_SlaveSvr;
}
