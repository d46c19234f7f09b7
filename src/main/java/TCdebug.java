/**
 * Hex helpers: byte arrays to hex text and back.
 */
class TCdebug
{
	private static final String HEX_DIGITS = "0123456789ABCDEF";

	public static String hexString(byte b)
	{
		// The & 0x0F removes the sign that >> carries in from a negative byte: (byte)0xAB gives
		// "AB".
		return "" + HEX_DIGITS.charAt((b >> 4) & 0x0F) + HEX_DIGITS.charAt(b & 0x0F);
	}

	/**
	 * Two digits a byte; with spaced, a space between bytes (for display).
	 */
	public static String hexString(byte[] data, boolean spaced)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++)
		{
			if (spaced && i > 0)
				sb.append(' ');
			sb.append(hexString(data[i]));
		}
		return sb.toString();
	}

	/**
	 * The value of a hex digit of either case, or -1 for any other character.
	 */
	public static int getIndex(char c)
	{
		return HEX_DIGITS.indexOf(Character.toUpperCase(c));
	}

	public static int hexString2Int(String hex)
	{
		// Throws NumberFormatException for empty or non-hex text, and for values above 7FFFFFFF,
		// such as "80000000".
		return Integer.parseInt(hex, 16);
	}

	/**
	 * Two hex digits a byte, of either case.
	 */
	public static byte[] hexString2ByteArray(String hex)
	{
		// With an odd length, the last character is ignored.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte)((getIndex(hex.charAt(2 * i)) << 4) | getIndex(hex.charAt(2 * i + 1)));
		return result;
	}

	/**
	 * The text that the bytes hold (hex text, or a plain value), in the default charset.
	 */
	public static String hexString2String(byte[] data)
	{
		return new String(data);
	}
}
