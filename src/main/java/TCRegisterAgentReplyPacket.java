class TCRegisterAgentReplyPacket extends TCReplyPacket {
	
	private static final int m_command = 0x67;
	
	public int getCommandID() {
		return m_command;
	}
	
	public TCIWENTRYID getEntryID()
	throws TCEntryDataException {
		byte[] tmp = new byte[24];
		TCIWENTRYID GUID = new TCIWENTRYID();
		TCUtils.copy(tmp, m_header, 18, 0, 24);
		GUID.attach(tmp);
		return GUID;
	}
	
	public byte[] getUsername() {
		return TCUtils.getSubBytes(m_header, 42, 256);
	}
	
	public String getUsernameStr() {
		StringBuffer password = new StringBuffer();
		byte[] passbuf = TCUtils.getSubBytes(m_header, 42, 256);
		for(int c = 0; c < passbuf.length; ++c) {
			if(passbuf[c] == 0) {
				break; 
			}
			else
				password.append((char)passbuf[c]);
		}
		return password.toString();		
	}
	
	public byte[] getPassword() {
		return TCUtils.getSubBytes(m_header, 298, 256);
	}
	
	public String getPasswordStr() {
		StringBuffer password = new StringBuffer();
		byte[] passbuf = TCUtils.getSubBytes(m_header, 298, 256);
		for(int c = 0; c < passbuf.length; ++c) {
			if(passbuf[c] == 0) {
				break; 
			}
			else
				password.append((char)passbuf[c]);
		}
		return password.toString();		
	}
	
}
