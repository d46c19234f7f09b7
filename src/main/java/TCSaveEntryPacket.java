/**
 * Builds a save-entry request for command 5. After the main header it holds the store type at 14,
 * the entry ID at 18, the parent ID at 42 and the flags at 66. Only when data is given does it add
 * the data length at 70 and the data bytes from 74.
 */
class TCSaveEntryPacket extends TCPacket {
	
	public static final int m_length = 60;
	public static final int m_command = 5;
	
	private void initialize(TCSTORETYPE storeType, TCIWENTRYID ID, TCIWENTRYID parentID, int flags, TCData data) 
	throws InterruptedException, TCUnexpectedException, TCBufferTooSmallException, TCInvalidParameterException
	{
		byte[] value;
		
		// With data, the buffer grows by its total length on top of the 60-byte body, so 100 bytes
		// of data give m_lengthMain + 160.
		if(data != null)
			m_header = new byte[ m_lengthMain + m_length + (int) data.getTotalLength() ];
		else
			m_header = new byte[ m_lengthMain + m_length ];

		initializeMain(m_command);
		
		// These checks reject nulls before any getBytes or toInt call on them.
		if(storeType == null) throw new TCInvalidParameterException();
		if(ID == null) throw new TCInvalidParameterException();
		if(parentID == null) throw new TCInvalidParameterException();
						
		//[Store type (4 bytes)]
		value = TCUtils.int322bytes(storeType.toInt());
		TCUtils.copy(m_header, value, 0, 14, value.length);
		
		//[Entry ID (24 bytes)]		
		TCUtils.copy(m_header, ID.getBytes(), 0, 18, ID.getBytes().length);
		
		//[Parent Entry ID (24 bytes)]
		TCUtils.copy(m_header, parentID.getBytes(), 0, 42, parentID.getBytes().length);
		
		//[Save flags (4 bytes)]
		value = TCUtils.int322bytes(flags);
		TCUtils.copy(m_header, value, 0, 66, value.length);
				
		// Without data, bytes 70..73 keep their zero value, so the length field reads 0.
		if(data != null) {
			//[data length (4 bytes)]
			int i = (int) data.getTotalLength(); 
			value = TCUtils.int322bytes(i);
			TCUtils.copy(m_header, value, 0, 70, value.length );
			
			//[data]
			TCUtils.copy(m_header, data.GetHeader(), 0, 74, i);
		}
	}
	
	public TCSaveEntryPacket(TCSTORETYPE storeType, TCIWENTRYID entryID, TCIWENTRYID parentID, int flags, TCData data) 
	throws InterruptedException, TCUnexpectedException, TCBufferTooSmallException, TCInvalidParameterException
	{ 
		super();
		initialize(storeType, entryID, parentID, flags, data);
	}
}
