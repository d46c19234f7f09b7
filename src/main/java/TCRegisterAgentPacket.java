/*
 * Builds the outgoing register-agent request for command 0x67. After the main header comes a
 * 216-byte body: the GUID bytes from offset 14, then a 64-byte slot for the description and a
 * 64-byte slot for the type. The constructor runs the parent constructor and then initialize,
 * which allocates the buffer before writing into it.
 */
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class TCRegisterAgentPacket extends TCPacket
{
	private int m_length = 216;
	
	private static final int m_command = 0x67;
	
	private void initialize(TCGUID guid, String type, String desc) 
	throws TCUnexpectedException, TCBufferTooSmallException {
		byte[] data = null;
			
		m_header = new byte[ m_lengthMain + m_length ];
		
		initializeMain(m_command);
		
		// each string has a 64-byte field
		if (desc.getBytes().length > 64 || type.getBytes().length > 64)
			throw new TCBufferTooSmallException();
		
		//[TCGUID]
		data = guid.getHeader();
		TCUtils.copy(m_header, data, 0, 14, data.length);
		
		//[desc (64 bytes string)]
		TCUtils.copy(m_header, desc.getBytes(), 0, 14 + data.length, desc.getBytes().length);
		
		//[type (64 bytes string)]
		TCUtils.copy(m_header, type.getBytes(), 0, 14 + data.length + 64, type.getBytes().length);
	}

	public TCRegisterAgentPacket(TCGUID guid, String type, String desc)
	throws	TCUnexpectedException, TCBufferTooSmallException,
	InvalidKeyException, NoSuchPaddingException,
	InvalidAlgorithmParameterException, NoSuchAlgorithmException,
	IllegalStateException, IllegalBlockSizeException,
	BadPaddingException, TCNullParameterException {
		super();
		initialize(guid, type, desc);
	}
	
}
