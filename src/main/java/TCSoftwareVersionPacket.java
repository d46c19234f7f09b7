/**
 * Builds a software-version report for command 0x300. The entry ID bytes start at offset 14, and
 * major, minor, build and revision follow back to back, each converted by int162bytes. fieldIndex
 * tracks the next free offset.
 */
class TCSoftwareVersionPacket extends TCPacket {

	private int m_length = 32;
	
	private static final int m_command = 0x300;
	
	private void initialize(TCIWENTRYID entryID, int major, int minor, int build, int rev) 
	throws TCUnexpectedException, TCBufferTooSmallException {
		byte[] data = null;
		
		m_header = new byte[ m_lengthMain + m_length ];
		
		initializeMain(m_command);
		
		int fieldIndex = 14;
		
		// Persisted Entry ID
		data = entryID.getBytes();
		TCUtils.copy(m_header, data, 0, fieldIndex, data.length);
		// If the ID is 24 bytes and each int162bytes result is 2 bytes, the four fields land at
		// 38, 40, 42 and 44.
		fieldIndex += data.length;
		
		// Agent data - 4 WORD fields
		data = TCUtils.int162bytes(major);
		TCUtils.copy(m_header, data, 0, fieldIndex, data.length);
		fieldIndex += data.length;
		data = TCUtils.int162bytes(minor);
		TCUtils.copy(m_header, data, 0, fieldIndex, data.length);
		fieldIndex += data.length;
		data = TCUtils.int162bytes(build);
		TCUtils.copy(m_header, data, 0, fieldIndex, data.length);
		fieldIndex += data.length;
		data = TCUtils.int162bytes(rev);
		TCUtils.copy(m_header, data, 0, fieldIndex, data.length);
	}	 
	
	public TCSoftwareVersionPacket(TCIWENTRYID entryID, int major, int minor, int build, int rev)
	throws TCUnexpectedException, TCBufferTooSmallException 
	{
		super();
		initialize(entryID, major, minor, build, rev);
	}
}
