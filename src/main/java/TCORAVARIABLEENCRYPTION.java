/**
 * Enum-like: NONE=0, DES=1, 3DES=2. The constructor is public, so other values can also be
 * created.
 */
final class TCORAVARIABLEENCRYPTION
{
    /**
     * The TOVE_NONE enum value.
     */
    public static final TCORAVARIABLEENCRYPTION TOVE_NONE = new TCORAVARIABLEENCRYPTION(0);

    /**
     * The TOVE_DES enum value.
     */
    public static final TCORAVARIABLEENCRYPTION TOVE_DES = new TCORAVARIABLEENCRYPTION(1);

    /**
     * The TOVE_3DES enum value.
     */
    public static final TCORAVARIABLEENCRYPTION TOVE_3DES = new TCORAVARIABLEENCRYPTION(2);

    /**
     * The internal value.
     */
    private int m_internal;

    /**
     * The constructor that sets the enum value.
     *
     * @param internal The value.
     */
    public TCORAVARIABLEENCRYPTION(int internal)
    {
        m_internal = internal;
    }

    /***
     * Returns A string that represents the current object.
     */
    public String toString()
    {
        // Yields the number, such as "2", not the constant's name.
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
