/**
 * Reads a command 6 reply. The parent entry ID takes 24 bytes from offset 18, the data length sits
 * at 46 and the data runs from offset 50 to the end of the header.
 */
class TCOpenEntryReplyPacket extends TCReplyPacket
{

    private static final int m_command = 6;

    @Override
    public int getCommandID()
    {
        return m_command;
    }

    private int getInt(byte[] data, int offset) throws TCNullParameterException
    {
        return (int) TCUtils.bytes2int32( data,offset );
    }

    public TCIWENTRYID getParentEntryID() throws TCEntryDataException
    {
        final byte data[] = new byte[ 24 ];
        final TCIWENTRYID entryID = new TCIWENTRYID();
        TCUtils.copy(data, this.m_header, 18, 0, 24);
        entryID.attach(data);
        return entryID;
    }
    
    public long getDataLen() throws TCNullParameterException
    {
        return TCUtils.bytes2int32( this.m_header,46 );
    }
    
    /**
     * Returns every byte from offset 50 onward without consulting getDataLen; for example, a
     * 60-byte header yields 10 bytes.
     */
    public byte[] getData()
    { 
        int startIdx = 50;
        return TCUtils.getSubBytes( this.m_header,startIdx,this.m_header.length - startIdx);
    }

    @Override
    public String gethResultString() throws TCNullParameterException
    {
        StringBuffer sBuff = new StringBuffer();
            
        byte[] hResultB = new byte[ 4 ];
        // The four hResult bytes at offset 14 pass through copyRev before hex formatting. With two
        // hex characters per byte, the result reads as 0x followed by eight digits.
        TCUtils.copyRev(hResultB, this.m_header, 14, 0, 4);
        
        sBuff.append( "0x" );
        sBuff.append( TCdebug.hexString(hResultB, false) );
        
        return sBuff.toString();
    }
}
