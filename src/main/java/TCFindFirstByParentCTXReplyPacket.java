/*
 * Reads the reply to command 0x10 from m_header: a context handle at offset 18, a 24-byte entry ID
 * at 22, a data length at 46 and the data chunks from 50 to the end. The handle is what
 * TCFindNextCTXPacket sends to continue the search.
 */
import java.math.BigInteger;

class TCFindFirstByParentCTXReplyPacket extends TCReplyPacket {
    private static final int m_command = 0x10;
    public int getCommandID () {return m_command;}
    
    public TCFindFirstByParentCTXReplyPacket () {}
    
    public long getContextHandle () {
        byte [] contextHandle = new byte [4];
        TCUtils.copyRev (contextHandle, m_header, 18, 0, 4);
        // BigInteger reads the four bytes as signed, so a handle whose first byte has its top bit
        // set becomes a negative long.
        BigInteger result = new BigInteger (contextHandle);
        return result.longValue ();
    }
    
    public TCIWENTRYID getEntryID ()
    throws TCEntryDataException {
        byte [] b_entrid = new byte [24];
        TCIWENTRYID entryID = new TCIWENTRYID ();
        TCUtils.copy(b_entrid, m_header, 22, 0, 24);
        entryID.attach(b_entrid);
        return entryID; }
    
    public long getDataLen ()
    throws TCNullParameterException {
        return TCUtils.bytes2int32 (m_header, 22 + 24);
    }
    
    // data chunks here
    public byte [] getData () {
        return TCUtils.getSubBytes (m_header, 22 + 24 + 4, m_header.length - (22 + 24 + 4));
    }
}
