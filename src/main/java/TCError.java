/**
 * Static result code, error message, SQL error code and SQL state, shared by all code that uses
 * the class.
 */
public class TCError
{
    public static long   m_hResult;
    public static String m_errorMsg;
    public static int    m_sqlErrorCode;
    public static String m_sqlState;    
}
