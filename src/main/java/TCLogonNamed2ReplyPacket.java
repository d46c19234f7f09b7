/**
 * Reads fields from the header of a command 513 reply. A 24-byte user entry ID sits at offset 18,
 * ending at 41. The session ID follows at 42 and the server build number at 46, each a 32-bit
 * integer.
 */
class TCLogonNamed2ReplyPacket extends TCReplyPacket
{

    private static final int m_command = 513;

    @Override
    public int getCommandID()
    {
        return m_command;
    }

    /**
     * Narrows the long returned by TCUtils.bytes2int32 to int.
     */
    private int getInt(byte[] data, int offset) throws TCNullParameterException
    {
        return (int) TCUtils.bytes2int32( data,offset );
    }

    public TCIWENTRYID getUserEntryID() throws TCEntryDataException
    {
        final byte data[] = new byte[ 24 ];
        final TCIWENTRYID entryID = new TCIWENTRYID();
        TCUtils.copy(data, this.m_header, 18, 0, 24);
        entryID.attach(data);
        return entryID;
    }
    
    public int getSessionId( ) throws TCNullParameterException
    {
        return getInt( this.m_header, 42 );
    }

    public int getServerBuildNumber() throws TCNullParameterException
    {
        return getInt( this.m_header, 46 );
    }
  
}
