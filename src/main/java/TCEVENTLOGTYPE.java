/**
 * A closed set of three event-log severities: information 0, warning 1 and error 2. The private
 * constructor means no other instances can exist, and toString returns the constant's name rather
 * than its number.
 */
final class TCEVENTLOGTYPE
{
    private TCEVENTLOGTYPE(int internal, String name)
    {
        m_internal = internal;
        m_name = name;
    }

    public String toString()
    {
        return m_name;
    }

    public int toInt()
    {
        return m_internal;
    }

    public static final TCEVENTLOGTYPE LT_INFORMATION = new TCEVENTLOGTYPE(0, "LT_INFORMATION");
    public static final TCEVENTLOGTYPE LT_WARNING     = new TCEVENTLOGTYPE(1, "LT_WARNING");
    public static final TCEVENTLOGTYPE LT_ERROR       = new TCEVENTLOGTYPE(2, "LT_ERROR");
    
    private int m_internal;
    private String m_name;
}
