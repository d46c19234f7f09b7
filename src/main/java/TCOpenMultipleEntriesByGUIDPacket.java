/**
 * Request body of 20 bytes: store type at 14-17, GUID from 18.
 */
class TCOpenMultipleEntriesByGUIDPacket extends TCPacket
{

    public static final int m_length = 20;

    public static final int m_command = 36;

    /**
     * The private method used to initialize the object.
     *
     * @param storetype The store type.
     * @param guid The GUID.
     */
    private void initialize(final TCSTORETYPE storetype, final TCGUID guid) throws TCInvalidParameterException, TCUnexpectedException,
            TCBufferTooSmallException
    {
        byte data[] = null;

        this.m_header = new byte[m_lengthMain + TCOpenMultipleEntriesByGUIDPacket.m_length];

        this.initializeMain(TCOpenMultipleEntriesByGUIDPacket.m_command);

        // Checked after the header is built, so a null argument still throws before any field is
        // written.
        if( storetype == null )
        {
            throw new TCInvalidParameterException();
        }

        if( guid == null )
        {
            throw new TCInvalidParameterException();
        }

        data = TCUtils.int322bytes(storetype.toInt());
        TCUtils.copy(this.m_header, data, 0, 14, data.length);

        TCUtils.copy(this.m_header, guid.getHeader(), 0, 18, guid.getHeader().length);
    }

    /**
     * The constructor that initializes the object from the parameters.
     *
     * @param storetype The store type.
     * @param guid The GUID.
     */
    public TCOpenMultipleEntriesByGUIDPacket(final TCSTORETYPE storetype, final TCGUID guid) throws TCInvalidParameterException,
            TCUnexpectedException, TCBufferTooSmallException
    {
        this.initialize(storetype, guid);
    }
}
