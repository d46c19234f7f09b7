/**
 * Closed set of two store kinds, config 0 and log 1. toInt gives the code written into save
 * packets.
 */
final class TCSTORETYPE {
	public static final TCSTORETYPE STYP_CONFIG		= new TCSTORETYPE(0);
	public static final TCSTORETYPE STYP_LOG			= new TCSTORETYPE(1);
	
	private int m_internal;
	
	private TCSTORETYPE(int value) {
		m_internal = value;
	}
	
	public String toString() {
		return String.valueOf(m_internal).toUpperCase();
	}
	
	public int toInt()
	{
		return m_internal;
	}
}
