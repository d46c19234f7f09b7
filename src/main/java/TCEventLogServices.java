/*
 * Records agent events in a local comma-separated log file and, on request, also as entries in the
 * server's log store. init must run first: it puts the configuration into a static field shared by
 * every instance, and createLogEntry returns E_UNEXPECTED until then. createLogEntry echoes the
 * event to the console and appends a line to the file named by m_elfName. If bTryDB is set, it
 * then opens a fresh server connection, lets createTCLogEntry build and save the record, and
 * closes the connection. Repeated errors and warnings from the configuration processor are dropped
 * by matching against m_loggedMessages until clearList empties it.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class TCEventLogServices {
    /**
     * Keys of configuration processor errors and warnings already written, each being source, type
     * and text joined by commas with no timestamp; created on first use.
     */
    private Vector m_loggedMessages;
    private String m_filename;
    private static TCAgentOraConfig m_agentConfig;
    /**
     * Set only while createLogEntry's server step runs; createTCLogEntry returns E_UNEXPECTED when
     * it is null.
     */
    private TCClientConnectorServices m_clientConnectorServices;
    
    public long init (TCAgentOraConfig agentOraConfig) {
        
        m_agentConfig = agentOraConfig;
        
        return 0;
    }
    
    /**
     * Builds a record with the chunks NAME, TYPE, HRST, TIME and TEXT, then makes three store
     * calls in order. The first CreateEntry gets the next sequential ID, whose sequence number is
     * added as EVID; a second CreateEntry gets the new log entry's ID; SaveEntry writes the record
     * under it. Returns 0, E_INVALIDARG for a null source or text, or E_ORAGENT_CANNOTWRITESOCKET
     * if any call throws.
     */
    private long createTCLogEntry (String eventSource, TCEVENTLOGTYPE eventLogType, String text, long code) {
        
        //---------------------- PRELIMINARIES FOR FACILITATING CALL
        if (m_clientConnectorServices == null) return TCErrors.E_UNEXPECTED;
        if (eventSource == null || text == null)    //code == 0 is ok
            return TCErrors.E_INVALIDARG;
        TCIWENTRYID nextSequentialEntryID = new TCIWENTRYID();
        TCIWENTRYID savedEntryID = new TCIWENTRYID();
        TCIWENTRYID retrievedEntryID = new TCIWENTRYID();
        long now = TCUtils.dateToFileTime (new Date());
        
        TCData data = new TCData();
        data.AddChunk("NAME", eventSource);   //event source
        data.AddChunk("TYPE", eventLogType.toInt());
        data.AddChunk("HRST", code);
        data.AddChunk("TIME", now);    //file time
        data.AddChunk("TEXT", text);
        
        //---------------------- INSERT LOGEVENT ENTRY INTO LOG STORE
        try {
            //---------------------- GET NEXTSEQUENTIALID for us
            m_clientConnectorServices.CreateEntry(TCSTORETYPE.STYP_LOG,
                    TCENTRYTYPE.ET_SYSLOGENTRY,
                    TCGUIDENTRYTYPE.ETGUID_LOG_NEXTSEQUENTIALID, nextSequentialEntryID);
            //---------------------- INSERT IT INTO data
            data.AddChunk("EVID", nextSequentialEntryID.getSeq());   //log entry ID taken from the ETGUID_LOG_NEXTSEQUENTIALID entry
            //---------------------- CREATEENTRY
            m_clientConnectorServices.CreateEntry(TCSTORETYPE.STYP_LOG,
                    TCENTRYTYPE.ET_SYSLOGENTRY,
                    TCGUIDENTRYTYPE.ETGUID_SYSLOGENTRY, retrievedEntryID);
            //---------------------- SAVEENTRY
            m_clientConnectorServices.SaveEntry(TCSTORETYPE.STYP_LOG, retrievedEntryID, savedEntryID, 0, data);
        } catch (Exception e) {
            return TCErrors.E_ORAGENT_CANNOTWRITESOCKET;
        }
        return 0;
    }
    
    public synchronized long clearList () {
        if (m_loggedMessages != null)
            m_loggedMessages.clear();
        return 0;
    }
    
    /**
     * Returns 0 when the event was written or dropped as a duplicate, otherwise the first failing
     * code; a file failure returns before the server step runs.
     */
    public synchronized long createLogEntry(String eventSource, TCEVENTLOGTYPE eventLogType, String text, long code, boolean bTryDB) {
        
        //---------------------- INITIALIZE LOCALS
        long ret = 0;
        boolean bTryFile = false;
        Date now = new Date();
        if (m_agentConfig == null) return TCErrors.E_UNEXPECTED;
        TCSynchronizedOutput.display(eventSource + " " + text);
        BufferedWriter bw;
        try {
            // Opened in append mode before the duplicate check, so a file that cannot be opened
            // fails the call even for a message that would be dropped.
            bw= new BufferedWriter(new FileWriter(m_agentConfig.m_elfName, true));
            bTryFile = true;
        } catch (IOException e) {
            TCSynchronizedOutput.display(e.getMessage());
            return TCErrors.E_ORAGENT_CANNOTCREATEFILE;
        }
        
        //---------------------- INIT LOCALS
        StringBuffer message = new StringBuffer();
        message.append(eventSource);
        message.append(",");
        message.append(eventLogType.toString());
        message.append(",");
        message.append(text);
        
        if (m_loggedMessages == null)
            m_loggedMessages = new Vector();
        
        // errors and warnings of the configuration processor are logged only once
        if ((eventSource.compareTo("Oracle Agent Event Configuration Processor") == 0)
        && ((eventLogType == TCEVENTLOGTYPE.LT_ERROR) || (eventLogType == TCEVENTLOGTYPE.LT_WARNING))) {
            // The key is stored before the file write below, so a message whose write then fails
            // still counts as logged and is dropped the next time.
            if (m_loggedMessages.indexOf(message.toString()) != -1) {
                try {
                    bw.close();
                } catch (IOException e) {
                    // ignored: the message was already logged
                }
                return ret;
            }
            m_loggedMessages.add(message.toString());
        }
        
        //---------------------- APPEND TIMESTAMP
        message.append(",");
        // The timestamp comes after the duplicate key was taken, so the same event at another time
        // still matches.
        message.append(now.toString());
        
        if (bTryFile) {
            //---------------------- LOG TO FILE
            try {
                bw.write(message.toString());
                bw.newLine();
                bw.flush();
                bw.close();
            } catch (IOException e) {
                try {
                    bw.close();
                } catch (IOException e2) {
                    // ignored: the write already failed
                }
                return TCErrors.E_ORAGENT_CANNOTWRITEFILE;
            }
        }
        
        if (bTryDB) {
            // A new connection for each entry, closed after the write.
            m_clientConnectorServices = TCLogonHelper.connectServer(m_agentConfig, 1);
            //---------------------- LOG TO SERVER
            if (m_clientConnectorServices != null) {
                ret = createTCLogEntry(eventSource, eventLogType, text, code);
                // Closing and clearing the field after each entry keeps createTCLogEntry from
                // using a connection outside this step.
                m_clientConnectorServices.close();
                m_clientConnectorServices = null;
                if (ret != 0) return ret;
            }
        }
        
        return ret;
    }
    public void shutdown () {
        
    }
}
