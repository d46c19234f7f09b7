/**
 * Integer codes for entry kinds, written as 4-byte values into packets such as the create-entry
 * request. The first ten constants run from 0 (ET_USER) to 9 (ET_APDROOT), each defined as the
 * previous one plus one, so their declaration order fixes the numbers. ET_SYSLOGENTRY is set to 15
 * and ET_TRIGGERENTRY to 24. toString gives the number as decimal text.
 */
final class TCENTRYTYPE
{
    public TCENTRYTYPE(int internal)
    {
        m_internal = internal;
    }

    public String toString()
    {
        return String.valueOf( m_internal ).toUpperCase();
    }

    public int toInt()
    {
        return m_internal;
    }

    public static final TCENTRYTYPE ET_USER       = new TCENTRYTYPE(0);
    public static final TCENTRYTYPE ET_FOLDER     = new TCENTRYTYPE(ET_USER.toInt()+1);
    public static final TCENTRYTYPE ET_SCHEDULE   = new TCENTRYTYPE(ET_FOLDER.toInt()+1);
    public static final TCENTRYTYPE ET_TASK       = new TCENTRYTYPE(ET_SCHEDULE.toInt()+1);
    public static final TCENTRYTYPE ET_ACTION     = new TCENTRYTYPE(ET_TASK.toInt()+1);
    public static final TCENTRYTYPE ET_ACTIONPROVDATA = new TCENTRYTYPE(ET_ACTION.toInt()+1);
    public static final TCENTRYTYPE ET_CONDITION  = new TCENTRYTYPE(ET_ACTIONPROVDATA.toInt()+1);
    public static final TCENTRYTYPE ET_FLOW       = new TCENTRYTYPE(ET_CONDITION.toInt()+1);
    public static final TCENTRYTYPE ET_RUNTIMES   = new TCENTRYTYPE(ET_FLOW.toInt()+1);
    public static final TCENTRYTYPE ET_APDROOT    = new TCENTRYTYPE(ET_RUNTIMES.toInt()+1);

    public static final TCENTRYTYPE ET_SYSLOGENTRY= new TCENTRYTYPE(15);
    public static final TCENTRYTYPE ET_TRIGGERENTRY= new TCENTRYTYPE(24); // 0x18

    public int m_internal;
}
