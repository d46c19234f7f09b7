/**
 * Lays out a store entry in one byte array: entry ID at 0, parent ID at 24, a 4-byte data length
 * at 52, and data from 56, with bytes 48..51 left zero. The constructor and attach build this
 * layout from parts, Attach adopts a ready-made array as it is, and the getters read back at the
 * fixed offsets.
 */
class TCSTOREENTRY {
	
	private byte[] m_data = null;
	
	public TCSTOREENTRY() {}
	
	private void initialize(TCIWENTRYID entryID, TCIWENTRYID parentID, byte []data) {
		// Null data gives a 56-byte entry whose length field is 0.
		int dataLen = 0;
		if(data != null)
			dataLen = data.length;
		
		m_data = new byte[56 + dataLen];
		TCUtils.copy(m_data, entryID.getBytes(), 0, 0, 24);		//offset = 00, length = 24
		TCUtils.copy(m_data, parentID.getBytes(), 0, 24, 24);	//offset = 24, length = 24
		TCUtils.copy(m_data, TCUtils.int322bytes(dataLen), 0, 52, 4); //offset = 52, length = 4
		if(data != null) {
			TCUtils.copy(m_data, data, 0, 56, dataLen); //offset = 56, length = datalen
		}
	}
	
	public TCSTOREENTRY(TCIWENTRYID entryID, TCIWENTRYID parentID, byte []data) {
		initialize(entryID, parentID, data);
	}

	public void attach(TCIWENTRYID entryID, TCIWENTRYID parentID, byte []data) {
		initialize(entryID, parentID, data);
	}
	
	/**
	 * Keeps the caller's array itself, so later changes to it show through the getters.
	 */
	public void Attach(byte []data) {
		m_data = data;
	}

	public TCIWENTRYID getEntryID()
	throws TCEntryDataException {
		byte[] tmp = new byte[24];
		TCIWENTRYID entryID = new TCIWENTRYID();
		TCUtils.copy(tmp, m_data, 0, 0, 24);
		entryID.attach(tmp);
		return entryID;
	}

	public TCIWENTRYID getParentEntryID()
	throws TCEntryDataException {
		byte[] tmp = new byte[24];
		TCIWENTRYID entryID = new TCIWENTRYID();
		TCUtils.copy(tmp, m_data, 24, 0, 24);
		entryID.attach(tmp);
		return entryID;
	}
	
	public long getDataLen()
	throws TCNullParameterException {
		return TCUtils.bytes2int32(m_data, 52);
	}
	
	public TCData getData()
	throws TCNullParameterException {
		TCData data = new TCData();
		int start = 56;
		// The data size comes from the array length, not from the length field at 52.
		data.attach(TCUtils.getSubBytes(m_data, start, m_data.length - start));
		return data;
	}
	
}
