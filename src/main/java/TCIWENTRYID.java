/**
 * Holds a 24-byte store entry ID laid out as a 4-byte entry type, a 16-byte GUID and a 4-byte
 * sequence number at offset 20. The no-argument constructor yields all zeros, to be filled by
 * attach from a reply packet. The getters decode fields from the same array that getBytes hands to
 * request packets.
 */
class TCIWENTRYID {
    private static final int m_length = 0x18;
    public TCIWENTRYID () {
        m_data = new byte [m_length];
    }
    
    // layout: entry type (4 bytes), GUID (16 bytes), sequence number (4 bytes)
    public TCIWENTRYID (TCENTRYTYPE type, TCGUID guid, int seq) {
        m_data = new byte [m_length];
        byte [] b_type = TCUtils.int322bytes (type.toInt ());
        TCUtils.copy(m_data, b_type, 0, 0, 4);
        byte [] b_guid = guid.getHeader ();
        TCUtils.copy(m_data, b_guid, 0, 4, b_guid.length);
        byte [] b_seq = TCUtils.int322bytes (seq);
        TCUtils.copy(m_data, b_seq, 0, 4 + b_guid.length, 4);
    }
    
    /**
     * Keeps the given array itself, which must be exactly 24 bytes long.
     */
    public void attach (byte [] b) throws TCEntryDataException {
        if (b.length != m_length) {throw new TCEntryDataException ();}
        m_data = b; }
    
    public TCENTRYTYPE getEntryType ()
    throws TCNullParameterException {
        long value = TCUtils.bytes2int32 (m_data, 0);
        return new TCENTRYTYPE ((int)value);
    }
    
    public TCGUID getGUID ()
    throws TCNullParameterException, TCInvalidGUIDFormatException {
        TCGUID result = new TCGUID ();
        byte []  b_guid = TCUtils.getSubBytes (m_data, 4, 16);
        result.attach (b_guid);
        return result;
    }
    
    public int getSeq ()
    throws TCNullParameterException {
        return (int)TCUtils.bytes2int32 (m_data, 4 + 16);
    }
    
    public byte [] getBytes () {
        return m_data;
    }
    private byte [] m_data = null;
}
