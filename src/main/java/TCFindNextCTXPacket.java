/**
 * Builds the 22-byte find-next request, command 18: the 14-byte common header, the store type at
 * offset 14, and the context handle from a find-first reply at offset 18.
 */
class TCFindNextCTXPacket extends TCPacket {
    //14 + 8
    public static final int m_length = 8;
    public static final int m_command = 18;
    
    public TCFindNextCTXPacket (TCSTORETYPE storetype, long contexthandle)
    throws TCUnexpectedException, TCBufferTooSmallException, TCInvalidParameterException {
        initialize (storetype, contexthandle);
    }
    
    private void initialize (TCSTORETYPE storetype, long contexthandle)
    throws TCUnexpectedException, TCBufferTooSmallException, TCInvalidParameterException {
        
        m_header = new byte[14 + 4 + 4];//header already claims 14
        initializeMain (m_command);
        
        // storetype is storetype of datastore
        byte [] b_storetype = TCUtils.int322bytes(storetype.toInt());
        
        TCUtils.copy(m_header, b_storetype, 0, 14, b_storetype.length);
        
        // context handle returned by the find-first reply
        byte[] b_contexthandle = TCUtils.int322bytes((int) contexthandle);
        // The cast keeps the low 32 bits; handles from getContextHandle come from four bytes, so
        // even negative ones pass through it unchanged.
        TCUtils.copy(m_header, b_contexthandle, 0, 18, b_contexthandle.length);
    }
    
}
