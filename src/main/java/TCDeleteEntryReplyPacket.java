/**
 * Reply to the delete-entry request, which only reports command ID 11.
 */
class TCDeleteEntryReplyPacket
   extends TCReplyPacket
{
    public int getCommandID()
    {
        return m_command;
    }
    private static final int m_command = 11;
}
