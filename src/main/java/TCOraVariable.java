/**
 * Holds one variable's name, sizes, type, encryption setting and encrypted bytes.
 */
class TCOraVariable 
{
	public String m_name;
	public int m_size;
	public int m_sizeOrig;
	public TCORAVARIABLETYPE m_type;
	public TCORAVARIABLEENCRYPTION m_encryption;
	public byte[] m_encData;
}
