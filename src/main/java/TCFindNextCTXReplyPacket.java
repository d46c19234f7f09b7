/**
 * Parses the find-next reply, command 18: the 24-byte entry ID sits at offset 18, its data length
 * at 42 and the data chunks from 46 on, since unlike the find-first reply it carries no context
 * handle.
 */
class TCFindNextCTXReplyPacket extends TCReplyPacket {
    private static final int m_command = 18;
    
    public int getCommandID () {return m_command;}
    
    public TCFindNextCTXReplyPacket () {}
    
    public TCIWENTRYID getEntryID ()
    throws TCEntryDataException {
        byte [] b_entrid = new byte [24];
        TCIWENTRYID entryID = new TCIWENTRYID ();
        TCUtils.copy(b_entrid, m_header, 18, 0, 24);
        entryID.attach(b_entrid);
        return entryID; }
    
    public long getDataLen ()
    throws TCNullParameterException {
        return TCUtils.bytes2int32 (m_header, 15 + 3 + 24);
    }
    
    // data chunks here
    public byte [] getData () {
        return TCUtils.getSubBytes (m_header, 15 + 3 + 24 + 4, m_header.length - (15 + 3 + 24 + 4));
    }
    
}
