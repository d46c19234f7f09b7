/*
 * Builds the unregister-agent request for command 0x69. The main header comes from initializeMain
 * and is followed by a 96-byte body whose only written field is the entry ID at offset 14. Any
 * body bytes past the ID stay zero.
 */
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class TCUnregisterAgentPacket extends TCPacket {

	private int m_length = 96;
	
	private static final int m_command = 0x69;
	
	private void initialize(TCIWENTRYID entryID)
	throws TCUnexpectedException, TCBufferTooSmallException {
		m_header = new byte[ m_lengthMain + m_length ];
		
		initializeMain(m_command);
		
		//[TCIWENTRYID]
		TCUtils.copy(m_header, entryID.getBytes(), 0, 14, entryID.getBytes().length);
	}

	public TCUnregisterAgentPacket(TCIWENTRYID entryID)
	throws	TCUnexpectedException, TCBufferTooSmallException,
	InvalidKeyException, NoSuchPaddingException,
	InvalidAlgorithmParameterException, NoSuchAlgorithmException,
	IllegalStateException, IllegalBlockSizeException,
	BadPaddingException, TCNullParameterException {
		super();
		initialize(entryID);
	}
	
}
