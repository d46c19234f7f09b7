/**
 * Reports command number 104 through getCommandID, the same number TCQueueTaskPacket writes into
 * its request header.
 */
class TCQueueTaskReplyPacket	extends TCReplyPacket
{
	public int getCommandID()
	{
		return m_command;
	}

	private static final int m_command = 104;


}
