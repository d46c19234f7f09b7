/**
 * A task variable's value: empty, text or bytes.
 */
class TCVariant
{
	private byte[] m_binary;

	public TCVariant()
	{
		// Empty means zero bytes, not null, so getBinary never returns null from this constructor.
		m_binary = new byte[0];
	}

	public TCVariant(String text)
	{
		// Encoded in the platform default charset.
		m_binary = text.getBytes();
	}

	public TCVariant(byte[] data)
	{
		// The array is kept without copying, so later changes by the caller show through.
		m_binary = data;
	}

	public byte[] getBinary()
	{
		return m_binary;
	}
}
