/**
 * Reply to the close-context request, carrying the same command number.
 */
class TCCloseCTXHandleReplyPacket extends TCReplyPacket {
    private static final int m_command = 19;

    public int getCommandID () {return m_command;}
}
