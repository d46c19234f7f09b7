/**
 * Reply to the register-agent request (0x67), read from the buffer filled by attach and append.
 * Its fixed slices are a 24-byte entry ID at offset 18, a 256-byte username at 42 and a 256-byte
 * password at 298.
 */
class TCRegisterAgentReplyPacket extends TCReplyPacket {
	
	private static final int m_command = 0x67;
	
	public int getCommandID() {
		return m_command;
	}
	
	public TCIWENTRYID getEntryID()
	throws TCEntryDataException {
		byte[] tmp = new byte[24];
		TCIWENTRYID entryID = new TCIWENTRYID();
		TCUtils.copy(tmp, m_header, 18, 0, 24);
		entryID.attach(tmp);
		return entryID;
	}
	
	public byte[] getUsername() {
		return TCUtils.getSubBytes(m_header, 42, 256);
	}
	
	public String getUsernameStr() {
		StringBuffer username = new StringBuffer();
		byte[] namebuf = TCUtils.getSubBytes(m_header, 42, 256);
		// The text stops at the first zero byte. Each byte is cast straight to char, so a byte
		// above 0x7F sign-extends into a char from 0xFF80 upward.
		for(int c = 0; c < namebuf.length; ++c) {
			if(namebuf[c] == 0) {
				break; 
			}
			else
				username.append((char)namebuf[c]);
		}
		return username.toString();		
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
