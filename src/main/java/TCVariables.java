import java.util.Vector;

/**
 * The task variables of a queued task: the item count's 4 bytes, then each TASKVARIABLE.
 */
class TCVariables
{
	private Vector<TASKVARIABLE> m_items = new Vector<TASKVARIABLE>();

	public void addItem(TASKVARIABLE item)
	{
		m_items.add(item);
	}

	public int getCount()
	{
		return m_items.size();
	}

	/**
	 * The variables' bytes, one after the other, without the count.
	 */
	public byte[] getHeader()
	{
		// The 4 count bytes are taken off the total. An empty list gives a zero-length array.
		byte[] result = new byte[(int)getTotalLength() - 4];
		int pos = 0;
		for (TASKVARIABLE item : m_items)
		{
			// getHeader is called both here and in getTotalLength, so each call must return the
			// same length or the copy misses the array bounds.
			byte[] data = item.getHeader();
			TCUtils.copy(result, data, 0, pos, data.length);
			pos += data.length;
		}
		return result;
	}

	/**
	 * The count's 4 bytes plus every variable's bytes.
	 */
	public long getTotalLength()
	{
		// Starts at 4 for the count field, which getHeader does not write.
		long total = 4;
		for (TASKVARIABLE item : m_items)
			total += item.getHeader().length;
		return total;
	}
}
