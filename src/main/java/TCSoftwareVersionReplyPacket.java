/**
 * Reply to the software-version request, matched by command 0x300, with no decoded fields of its
 * own.
 */
class TCSoftwareVersionReplyPacket extends TCReplyPacket {

	private static final int m_command = 0x300;
	
	public int getCommandID() {
		return m_command;
	}
	
}
