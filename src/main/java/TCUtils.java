import java.util.Date;

/**
 * Byte helpers for the packet and chunk layouts. Every multi-byte value is little-endian.
 */
class TCUtils
{
	// milliseconds between 1601-01-01 (FILETIME epoch) and 1970-01-01
	private static final long FILETIME_EPOCH_DIFF_MS = 11644473600000L;

	/**
	 * The argument order differs from System.arraycopy: dest comes first, then src, srcPos,
	 * destPos.
	 */
	public static void copy(byte[] dest, byte[] src, int srcPos, int destPos, int len)
	{
		System.arraycopy(src, srcPos, dest, destPos, len);
	}

	/**
	 * Writes src[srcPos+len-1] .. src[srcPos] to dest[destPos] onwards.
	 */
	public static void copyRev(byte[] dest, byte[] src, int srcPos, int destPos, int len)
	{
		// src {1,2,3} with len 3 gives dest {3,2,1}.
		for (int i = 0; i < len; i++)
			dest[destPos + i] = src[srcPos + len - 1 - i];
	}

	/**
	 * Signed 32-bit value at off.
	 */
	public static long bytes2int32(byte[] data, int off) throws TCNullParameterException
	{
		if (data == null)
			throw new TCNullParameterException();
		// The top byte is not masked, so the sign carries: FF FF FF FF gives -1, not 4294967295.
		return (data[off] & 0xFF) | ((data[off + 1] & 0xFF) << 8) | ((data[off + 2] & 0xFF) << 16) | (data[off + 3] << 24);
	}

	public static long bytes2int16(byte[] data, int off) throws TCNullParameterException
	{
		if (data == null)
			throw new TCNullParameterException();
		// The cast to short makes the result signed: FF FF gives -1.
		return (short)((data[off] & 0xFF) | ((data[off + 1] & 0xFF) << 8));
	}

	public static byte[] int322bytes(int value)
	{
		// Little-endian: 0x12345678 gives 78 56 34 12.
		return new byte[] {(byte)value, (byte)(value >> 8), (byte)(value >> 16), (byte)(value >> 24)};
	}

	public static byte[] int162bytes(int value)
	{
		// Keeps only the low 16 bits: 0x12345 gives 45 23.
		return new byte[] {(byte)value, (byte)(value >> 8)};
	}

	public static byte[] long2bytes(long value)
	{
		byte[] result = new byte[8];
		for (int i = 0; i < 8; i++)
			result[i] = (byte)(value >> (8 * i));
		return result;
	}

	/**
	 * Exactly len bytes from pos; a range past the end of src throws.
	 */
	public static byte[] getSubBytes(byte[] src, int pos, int len)
	{
		byte[] result = new byte[len];
		copy(result, src, pos, 0, len);
		return result;
	}

	/**
	 * Up to len bytes from pos, fewer where src ends first.
	 */
	public static byte[] getSubBytesEx(byte[] src, int pos, int len)
	{
		// With src length 10, pos 8 and len 5, this returns 2 bytes. A pos at or past the end
		// returns an empty array.
		return getSubBytes(src, pos, Math.max(0, Math.min(len, src.length - pos)));
	}

	/**
	 * A Windows FILETIME: 100-nanosecond intervals since 1601-01-01 UTC.
	 */
	public static long dateToFileTime(Date date)
	{
		// new Date(0) gives 116444736000000000.
		return (date.getTime() + FILETIME_EPOCH_DIFF_MS) * 10000L;
	}
}
