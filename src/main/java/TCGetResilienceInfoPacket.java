/**
 * Builds the resilience-info request, command 0xb0, in a buffer of the common header length
 * m_lengthMain plus 4 bytes, which this class leaves zero.
 */
class TCGetResilienceInfoPacket extends TCPacket {
    
    public static final int m_command = 0xb0;
    public static final int m_length = 4;
    
    private void initialize () throws TCUnexpectedException, TCBufferTooSmallException {
        m_header = new byte [m_lengthMain + m_length];
        initializeMain (m_command);
    }
    public TCGetResilienceInfoPacket () throws TCUnexpectedException, TCBufferTooSmallException {
        initialize ();
    }
}
