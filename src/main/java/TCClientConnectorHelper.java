/**
 * Both methods open a TCClientConnectorServices session from the given config, look up one config
 * store entry, read a chunk from its data, and close the session on every return path once it
 * exists. getTaskName opens the task entry for taskID and returns its CT_NAME text chunk, or null
 * on any failure. getStepVer fetches all entries sharing the trigger-entry GUID and picks the one
 * whose sequence equals stepID. It reads that entry's ORATRIGGERSTEP int chunk into the static
 * m_intResult and returns 0, or returns an error code, with exceptions while opening entries
 * mapped to E_ORAGENT_CANNOTWRITESOCKET. m_intResult is shared by all callers, so it must be read
 * before the next getStepVer call.
 */
class TCClientConnectorHelper {

	public static long m_intResult = 0L;

	public static String getTaskName(int taskID, TCAgentOraConfig config){
            String taskName = null;
            TCClientConnectorServices services = null;
            TCIWENTRYID id = new TCIWENTRYID(TCENTRYTYPE.ET_TASK, 
                                             TCGUIDENTRYTYPE.ETGUID_TASK, 
                                             taskID);
            TCSTOREENTRY storeEntry = null;
            try {
                services = new TCClientConnectorServices(config, true);
                if(services == null)
                    return null;
            } catch (Exception e) {
                if(services != null)
                    services.close();
                return null;
            }
            try {
                storeEntry = new TCSTOREENTRY();
                long hResult = services.OpenEntry(TCSTORETYPE.STYP_CONFIG, 
                                                  id, storeEntry);
                if(hResult != 0L) {
                    if(services != null)
                        services.close();
                    services = null;
                    return null;
                }
                TCData data = storeEntry.getData();
                if(data != null )
                    taskName = data.getTextChunk(TChunks.CT_NAME);

            } catch (Exception e) {
                if(services != null)
                    services.close();
                storeEntry = null;
                return null;
            }
            if(services != null)
                services.close();
            storeEntry = null;
            return taskName;
	}

	// returns a result code; the step read is left in m_intResult
	public static long getStepVer(int stepID, TCAgentOraConfig config){
            long hResult = 0L;
            TCClientConnectorServices services = null;
            TCIWENTRYID id = 
                new TCIWENTRYID(TCENTRYTYPE.ET_TRIGGERENTRY, 
                                TCGUIDENTRYTYPE.ETGUID_TCORAAGENT_GUID_CONFIG, 
                                stepID);
            TCSTOREENTRY storeEntry = null;
            TCData data = null;
            try {
                services = new TCClientConnectorServices(config, true);
                if(services == null)
                    return TCErrors.E_ORAGENT_CANNOTCONNECT;
                TCSTOREENTRY[] storeEntries = services.OpenMultipleEntriesByGUID(TCSTORETYPE.STYP_CONFIG, id.getGUID());
                if(storeEntries == null)
                {
                    if(services != null)
                        services.close();
                    services = null;
                    return TCErrors.E_ORAGENT_INVALIDSTEP;
                    
                }
                for(int i = 0; i < storeEntries.length; i++)
                    if(storeEntries[i].getEntryID().getSeq() == id.getSeq())
                    {
                        storeEntry = storeEntries[i];
                        break;
                    }

            } catch (Exception e) {
                if(services != null)
                    services.close();
                storeEntry = null;
                return TCErrors.E_ORAGENT_CANNOTWRITESOCKET;
            }
            if(storeEntry == null) {
                if(services != null)
                    services.close();
                return TCErrors.E_ORAGENT_INVALIDSTEP;
            }
            
            data = null;
            try {
                data = storeEntry.getData();
            } catch (TCNullParameterException e) {
                if(services != null)
                    services.close();
                storeEntry = null;
                return TCErrors.E_UNEXPECTED;
            }
            if(data == null) {
                if(services != null)
                    services.close();
                storeEntry =null;
                return TCErrors.E_UNEXPECTED;
            }
            int step;
            
            try {
                step = data.getIntChunk(TChunks.ORATRIGCT_ORATRIGGERSTEP);
            } catch (Exception e) {
                if(services != null)
                    services.close();
                storeEntry = null;
                return TCErrors.E_UNEXPECTED;
            }
            
            m_intResult = step;
            if(services != null)
                services.close();
            storeEntry = null;
            return hResult;
	}

}//end TCClientConnectorHelper
