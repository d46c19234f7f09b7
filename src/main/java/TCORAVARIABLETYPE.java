/**
 * Enum-like: STRING=0, BINARY=1. The public constructor allows other values too.
 */
final class TCORAVARIABLETYPE
{
    /**
     * The TOVT_STRING enum value.
     */
    public static final TCORAVARIABLETYPE TOVT_STRING = new TCORAVARIABLETYPE(0);

    /**
     * The TOVT_BINARY enum value.
     */
    public static final TCORAVARIABLETYPE TOVT_BINARY = new TCORAVARIABLETYPE(1);

    /**
     * The internal value.
     */
    private int m_internal;

    /**
     * The constructor that sets the enum value.
     *
     * @param internal The value.
     */
    public TCORAVARIABLETYPE(int internal)
    {
        m_internal = internal;
    }

    /***
     * Returns A string that represents the current object.
     */
    public String toString()
    {
        // Yields the number, such as "1", not the constant's name.
        return String.valueOf(this.m_internal).toUpperCase();
    }

    /**
     * The method that transforms the enum to int.
     */
    public int toInt()
    {
        return m_internal;
    }
}
