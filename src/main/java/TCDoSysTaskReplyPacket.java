/**
 * Reads the system-task reply, command 259, by copying SYSTASKPARAMS.size() bytes from offset 18
 * of the received header into a new SYSTASKPARAMS. getSysTaskParams returns null when attach
 * reports a nonzero status.
 */
class TCDoSysTaskReplyPacket
   extends TCReplyPacket
{
    public int getCommandID()
    {
        return m_command;
    }

    public SYSTASKPARAMS getSysTaskParams()
    {
        byte[] bytes = new byte[SYSTASKPARAMS.size()];

        SYSTASKPARAMS params = new SYSTASKPARAMS();

        if (params != null)
        {
            TCUtils.copy(bytes, m_header, 18, 0, bytes.length);

            if (params.attach(bytes) != 0)
                return null;
        }

        return params;
    }

  private static final int m_command = 259;
}
