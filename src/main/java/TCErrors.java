/**
 * Defines the long result codes returned by methods in this program, where 0 means success and a
 * nonzero constant names the failure, as TCEventLogServices does. The three general codes come
 * first and have the top bit set, so all three are negative as longs, while the agent codes are
 * positive.
 */
public class TCErrors {
    
    //error codes
    public static final long E_UNEXPECTED                        = 0x8000FFFF;
    /**
     * The int hex literals here and on the line above have their top bit set, so Java sign-extends
     * them when widening to long: E_INVALIDARG holds 0xFFFFFFFF80070057, not 0x0000000080070057.
     */
    public static final long E_INVALIDARG                        = 0x80070057;
    /**
     * With the L suffix the digits 80040205 land in the high 32 bits, and the low 32 bits are all
     * zero.
     */
    public static final long E_ENTRY_NOT_FOUND                   = 0x8004020500000000L; //Note: hex literal is negative.
    
    // Oracle agent error codes, all start at 0x08002000
    public static final long E_ORAGENT_INVALIDSERVERADDRESS      = 0x08002000L;
    /**
     * The agent codes rise by exactly one per line, from 0x08002000 above to 0x08002029 at the end
     * of the class.
     */
    public static final long E_ORAGENT_INVALIDSERVERPORT         = 0x08002001L;
    public static final long E_ORAGENT_INVALIDAGENTNAME          = 0x08002002L;
    public static final long E_ORAGENT_INVALIDAGENTPORT          = 0x08002003L;
    public static final long E_ORAGENT_INVALIDEVENTLOGFILENAME   = 0x08002004L;
    public static final long E_ORAGENT_CANNOTCREATESOCKET        = 0x08002005L;
    public static final long E_ORAGENT_CANNOTACCEPT              = 0x08002006L;
    public static final long E_ORAGENT_UNKNOWNHOST               = 0x08002007L;
    public static final long E_ORAGENT_TCSERVERNOTAVAIL          = 0x08002008L;
    public static final long E_ORAGENT_INVALIDCONFIGFILE         = 0x08002009L;
    public static final long E_ORAGENT_CANNOTREADFILE            = 0x0800200aL;
    /**
     * TCEventLogServices.createTCLogEntry returns this for any exception thrown while creating or
     * saving a server log entry, not only for socket writes.
     */
    public static final long E_ORAGENT_CANNOTWRITESOCKET         = 0x0800200bL;
    /**
     * Returned by TCEventLogServices.createLogEntry when writing, flushing or closing the local
     * event log file fails.
     */
    public static final long E_ORAGENT_CANNOTWRITEFILE           = 0x0800200cL;
    public static final long E_ORAGENT_IOSOCKET                  = 0x0800200dL;
    /**
     * Returned by TCEventLogServices.createLogEntry when the event log file cannot be opened for
     * appending.
     */
    public static final long E_ORAGENT_CANNOTCREATEFILE          = 0x0800200eL;
    public static final long E_ORAGENT_UNKNOWN                   = 0x0800200fL;
    public static final long E_ORAGENT_CANNOTRENAME              = 0x08002010L;
    public static final long E_ORAGENT_CANNOTDELETE              = 0x08002011L;
    public static final long E_ORAGENT_CANNOTLOADORADRIVER       = 0x08002012L;
    public static final long E_ORAGENT_CANNOTCONNECT             = 0x08002013L;
    public static final long E_ORAGENT_CANNOTCREATESTATEMENT     = 0x08002014L;
    public static final long E_ORAGENT_CANNOTEXECSTATEMEMT       = 0x08002015L;
    public static final long E_ORAGENT_CANNOTGETMETADATA         = 0x08002016L;
    public static final long E_ORAGENT_NOCOLUMNNAMEORDBAERROR    = 0x08002017L;
    public static final long E_ORAGENT_DBAERROR                  = 0x08002018L;
    public static final long E_ORAGENT_CRYPTOFAILURE             = 0x08002019L;
    public static final long E_ORAGENT_INVALIDRTCOMMANDPARAM     = 0x0800201aL;
    public static final long E_ORAGENT_INVALIDPARCOMMANDPARAM    = 0x0800201bL;
    public static final long E_ORAGENT_INVALIDPARCOMMANDTYPEPARAM= 0x0800201cL;
    public static final long E_ORAGENT_NOTCONNECTED              = 0x0800201dL;
    public static final long E_ORAGENT_CANNOTCOMMIT              = 0x0800201eL;
    public static final long E_ORAGENT_INVALIDCACHEFOLDER        = 0x0800201fL;
    public static final long E_ORAGENT_INVALIDCOMMAND            = 0x08002020L;
    public static final long E_ORAGENT_INVALIDPARAMETERVALUE     = 0x08002021L;
    public static final long E_ORAGENT_INVALIDPARAMETERVALUE_NODOT = 0x08002022L;
    public static final long E_ORAGENT_INVALIDCREDENTIALS        = 0x08002023L;
    public static final long E_ORAGENT_IOEXCEPTION               = 0x08002024L;
    public static final long E_ORAGENT_INVALIDLICOMMAND          = 0x08002025L;
    public static final long E_ORAGENT_INVALIDSTEP               = 0x08002026L;
    public static final long E_ORAGENT_INVALIDTCCFILE       = 0x08002027L;
    public static final long E_ORAGENT_UTL_TCP_CHECK_FAILED = 0x08002028L;
    public static final long E_ORAGENT_UTL_TCP_DISABLED =     0x08002029L;
}
