import java.math.BigInteger;

/**
 * Reply to the save-entry request, matched by command 5. Its result accessors repeat the base
 * class decoding of the 32-bit result at offset 14, taking the four bytes in reverse order.
 */
class TCSaveEntryReplyPacket extends TCReplyPacket {

	public static final int m_command = 0x05;

	@Override
	public int getCommandID() {
		return m_command;
	}

	//offset 0x0e
	@Override
	public String gethResultString() throws TCNullParameterException{
		StringBuffer str = new StringBuffer();
		byte[] tmp = new byte[4];	// 32bit
		TCUtils.copyRev(tmp, m_header, 14, 0, 4); // endian flipped
		str.append("0x");
		str.append(TCdebug.hexString(tmp,false));
		return str.toString();
	}

	//offset 0x0e, returns as long
	@Override
	public long gethResult() throws TCNullParameterException{
		byte[] tmp = new byte[8];
		TCUtils.copyRev(tmp, m_header, 14, 0, 4); // endian flipped
		BigInteger i = new BigInteger(tmp);
		return i.longValue();
	}

}
