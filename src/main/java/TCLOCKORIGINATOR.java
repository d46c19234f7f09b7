/**
 * Enum-like class with a private constructor, so LO_SERVER (0) and LO_CLIENT (1) are its only
 * instances.
 */
final class TCLOCKORIGINATOR
{
    /**
     * The LO_SERVER enum value.
     */
    public static final TCLOCKORIGINATOR LO_SERVER = new TCLOCKORIGINATOR(0);

    /**
     * The LO_CLIENT enum value.
     */
    public static final TCLOCKORIGINATOR LO_CLIENT = new TCLOCKORIGINATOR(1);

    /**
     * The internal value.
     */
    private int m_internal;

    /***
     * Returns A string that represents the current object.
     */
    public String toString()
    {
        // Yields just the number, such as "0" or "1", not the constant's name.
        return String.valueOf(this.m_internal).toUpperCase();
    }

    /**
     * The constructor that sets the enum value.
     *
     * @param internal The value.
     */
    private TCLOCKORIGINATOR(int internal)
    {
        m_internal = internal;
    }

    /**
     * The method that transforms the enum to int.
     */
    public int toInt()
    {
        return m_internal;
    }
}
