class TCUnregisterAgentReplyPacket extends TCReplyPacket {
	
	private static final int m_command = 0x69;
	
	public int getCommandID() {
		return m_command;
	}
	
	//offset 0x52
	public String getComputerName() {
		String s = new String(TCUtils.getSubBytes(m_header, 0x52, 0x40));
		return s;
	}
	
	//offset 0x12 - 0x52 is 64 long
	public String getInstanceName() {
		String s = new String(TCUtils.getSubBytes(m_header, 0x12, 0x40));
		return s;
	}	

}
