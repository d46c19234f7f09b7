/**
 * Request for the first child of a parent entry; the reply carries a context handle for later
 * find-next requests.
 */
class TCFindFirstByParentCTXPacket extends TCPacket {
    public static final int m_length = 0x38;//14+42
    public static final int m_command = 0x10;
    
    // finds the children of a parent entry, optionally filtered by entry type and GUID
    public TCFindFirstByParentCTXPacket (TCSTORETYPE storetype, TCIWENTRYID parentEntryID, TCENTRYTYPE entrytype, TCGUID source)
    throws TCUnexpectedException, TCBufferTooSmallException, TCInvalidParameterException {
        initialize (storetype, parentEntryID,entrytype, source);
    }
    // finds all children of a parent entry, without filter
    public TCFindFirstByParentCTXPacket (TCSTORETYPE storetype, TCIWENTRYID parentEntryID)
    throws TCUnexpectedException, TCBufferTooSmallException, TCInvalidParameterException {
        initialize (storetype, parentEntryID, null, null);
    }
    
    private void initialize (TCSTORETYPE storetype, TCIWENTRYID parentEntryID, TCENTRYTYPE entrytype, TCGUID source)
    throws TCUnexpectedException, TCBufferTooSmallException, TCInvalidParameterException {
        // Offsets after the 14-byte header: storetype at 14, entry ID (24 bytes) at 18, type flag
        // at 42, type at 46, GUID flag at 50, GUID (16) at 54, for 70 bytes in all.
        m_header = new byte[14 + 4 + 24 + 4 + 4 + 4 + 16];//header already claims 14
        initializeMain (m_command);
        
        // Checked after the header is built, so a null parent still throws before anything is
        // sent.
        if (parentEntryID == null)
            throw new TCInvalidParameterException();
        // ******************************FILL IN PARENT ENTRY**********
        byte [] b_storetype = TCUtils.int322bytes(storetype.toInt());
        TCUtils.copy(m_header, b_storetype, 0, 14, b_storetype.length);//location of storetype
        
        byte [] b_parententryid = parentEntryID.getBytes();
        TCUtils.copy(m_header, b_parententryid, 0, 18, b_parententryid.length);
        
        // **************************FILL IN ENTRYTYPE*************
        if (entrytype != null) {
            // flag: entry type filter present
            byte[] b_typeflag = TCUtils.int322bytes(1);
            TCUtils.copy(m_header, b_typeflag, 0, 42, b_typeflag.length);
            byte [] b_entrytype = TCUtils.int322bytes(entrytype.toInt());
            TCUtils.copy(m_header, b_entrytype, 0, 46, b_entrytype.length);
        }
        // *****************************FILL IN SOURCE GUID*************
        if (source != null) {
            // flag: GUID filter present
            byte [] b_guidflag = TCUtils.int322bytes(1);
            TCUtils.copy(m_header, b_guidflag, 0, 50, b_guidflag.length);
            TCUtils.copy(m_header, source.getHeader(), 0, 54, source.getHeader().length);
        }
    }
}
