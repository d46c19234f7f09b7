/**
 * Holds an id and a byte array that Attach copies into a newly allocated array, recording its
 * length as the size; the method TCChunk just calls Attach. GetHeader sizes its output from the
 * id's character count and writes the id's bytes, the size converted by TCUtils.int322bytes, and
 * the data. getData returns the stored array itself.
 */
class TCChunk {

	private long m_size;
	private String m_id;
	private byte[] m_data;

    public void TCChunk(String id, byte[] arrData)
	{
		Attach(id, arrData);
	}

    public void Attach(String id, byte[] arrData)
	{
		m_id = id;
		m_size = arrData.length;
		m_data = new byte[(int)m_size];
        TCUtils.copy(m_data, arrData, 0, 0, arrData.length);
	}

	// layout: id bytes, 4-byte size, data
	public byte[] GetHeader(){
		byte[] retData = null;
        int idLen = m_id.length();
        retData = new byte[idLen + 4 + m_data.length];
        byte[] value = m_id.getBytes();
        byte[] size = TCUtils.int322bytes((int)m_size);
        TCUtils.copy(retData, value, 0,  0, value.length);
        TCUtils.copy(retData, size,  0,  idLen, size.length);
        TCUtils.copy(retData, m_data, 0, idLen + 4, m_data.length);
		return retData;
	}

	public String GetId(){
		return m_id;
	}

	public long GetLength(){
		return m_size;
	}

    public byte[] getData() {
        return m_data;
    }
}//end TCChunk
