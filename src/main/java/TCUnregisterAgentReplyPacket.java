/**
 * Reply to unregister-agent (0x69). It exposes 64-byte instance-name and computer-name slots at
 * 0x12 and 0x52, and trailing zeros stay in the strings.
 */
class TCUnregisterAgentReplyPacket extends TCReplyPacket {
	
	private static final int m_command = 0x69;
	
	public int getCommandID() {
		return m_command;
	}
	
	//offset 0x52
	public String getComputerName() {
		return new String(TCUtils.getSubBytes(m_header, 0x52, 0x40));
	}
	
	//offset 0x12 - 0x52 is 64 long
	public String getInstanceName() {
		return new String(TCUtils.getSubBytes(m_header, 0x12, 0x40));
	}	

}
