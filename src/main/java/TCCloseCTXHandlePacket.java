/**
 * Closes a search context from the find-first reply; laid out as TCFindNextCTXPacket.
 */
class TCCloseCTXHandlePacket extends TCPacket {
    /**
     * Must match TCCloseCTXHandleReplyPacket's command so that the reply pairs with this request.
     */
    public static final int m_command = 19;

    public TCCloseCTXHandlePacket (TCSTORETYPE storetype, long contexthandle)
    throws TCUnexpectedException, TCBufferTooSmallException {
        // 14-byte header, storetype at 14, context handle at 18.
        m_header = new byte[14 + 4 + 4];
        initializeMain (m_command);
        TCUtils.copy(m_header, TCUtils.int322bytes(storetype.toInt()), 0, 14, 4);
        // Only the low 32 bits of the handle are sent: 0x100000005 goes out as 5.
        TCUtils.copy(m_header, TCUtils.int322bytes((int) contexthandle), 0, 18, 4);
    }
}
