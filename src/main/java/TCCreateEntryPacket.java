/**
 * Builds the create-entry request, command 4. The constructor passes its three arguments to
 * initialize, which sizes the buffer, writes the common header through initializeMain and then
 * copies the fields in: the 4-byte store type at offset 14, the 4-byte entry type at offset 18 and
 * the plan GUID's header bytes at offset 22. Each argument is checked in turn, and a null one
 * throws TCInvalidParameterException.
 */
class TCCreateEntryPacket
   extends TCPacket
{
    private void initialize(TCSTORETYPE eStoreType, TCENTRYTYPE eEntryType, TCGUID hPlanGUID)
        throws TCUnexpectedException, TCBufferTooSmallException, TCInvalidParameterException
    {
        m_header = new byte[m_lengthMain + m_length];

        initializeMain(m_command);

        if (eStoreType == null)
        {
            throw new TCInvalidParameterException();
        }

        byte[] buffer = TCUtils.int322bytes(eStoreType.toInt());

        TCUtils.copy(m_header, buffer, 0, 14, buffer.length);

        if (eEntryType == null)
        {
            throw new TCInvalidParameterException();
        }
        
        buffer = TCUtils.int322bytes(eEntryType.toInt());   
        
        TCUtils.copy(m_header, buffer, 0, 18, buffer.length);

        if (hPlanGUID == null)
        {
            throw new TCInvalidParameterException();
        }
        
        TCUtils.copy(m_header, hPlanGUID.getHeader(), 0, 22, hPlanGUID.getHeader().length);
    }

    public TCCreateEntryPacket(TCSTORETYPE eStoreType, TCENTRYTYPE eEntryType, TCGUID hPlanGUID)
        throws TCUnexpectedException, TCBufferTooSmallException, TCInvalidParameterException
    {
        initialize(eStoreType, eEntryType, hPlanGUID);
    }
    
    /**
     * The body size after the common header is 12+4+8 = 24 bytes.
     */
    public static final int m_length = 12+4+8;    
    
    public static final int m_command = 4;    
}
