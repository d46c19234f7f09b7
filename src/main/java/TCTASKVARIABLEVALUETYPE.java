/**
 * Closed set of two task variable value kinds, variant 0 and binary 1. Each is a single instance
 * that exposes its code through toInt, and toString gives the number as text.
 */
final class TCTASKVARIABLEVALUETYPE {
	public static final TCTASKVARIABLEVALUETYPE TVVT_VARIANT       = new TCTASKVARIABLEVALUETYPE(0);
	public static final TCTASKVARIABLEVALUETYPE TVVT_BINARY          = new TCTASKVARIABLEVALUETYPE(1);
	
	private int m_internal;
	
	private TCTASKVARIABLEVALUETYPE(int value) {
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
