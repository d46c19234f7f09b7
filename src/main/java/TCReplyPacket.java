/*
 * Base class for received replies: it holds the whole packet in m_header and decodes the main
 * header fields at fixed offsets. A reader calls attach with the main header first, then append
 * with the body, which is decrypted with the communication key when flagged and added at the end.
 * Each subclass supplies getCommandID so that it can be compared with the command field read here.
 */
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

abstract class TCReplyPacket {
	
	public abstract int getCommandID();
	
	public byte[] m_header  = null;
	
	public TCReplyPacket() {
	}
	
	/**
	 * Copies the bytes, so later changes to the caller's array do not reach the packet.
	 */
	public void attach(byte[] data) {
		m_header = new byte[data.length];
		TCUtils.copy(m_header, data, 0, 0, data.length);
	}
	
	public void append(byte[] data, boolean encrypted)
			throws InvalidKeyException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException,
			IllegalStateException, IllegalBlockSizeException,
			BadPaddingException, TCNullParameterException {
		byte [] plainText = null;
		byte [] newData = null;
		if(encrypted == true) {
			plainText = TCCrypto.DecryptDataBlock(data, TCKeys.getCommKey());
		}
		else
			plainText = data;
		// attach must have run first, because a null m_header makes this line throw
		// NullPointerException.
		newData = new byte[m_header.length + plainText.length];
		TCUtils.copy(newData, m_header, 0, 0, m_header.length);
		TCUtils.copy(newData, plainText, 0, m_header.length, plainText.length);
		m_header = newData;
	}
	
	public byte[] getHeader() {
		return m_header;
	}
	
	//offset 0x0a
	public int getLength() throws TCNullParameterException {
		// This is the body size that receivePacket reads after the main header.
		return (int) TCUtils.bytes2int32(m_header, 10);
	}
	
	//offset 0x08
	public int getVersion() throws TCNullParameterException {
		return (int) TCUtils.bytes2int16(m_header, 8);
	}
	
	//offset 0x00
	public String getSignature() throws TCNullParameterException {
		// The signature is the first four bytes, each cast to char on its own with no charset
		// decoding.
		char[] tmp = new char[0x04];
		tmp[0] = (char) m_header[0];
		tmp[1] = (char) m_header[1];
		tmp[2] = (char) m_header[2];
		tmp[3] = (char) m_header[3];
		return new String(tmp);
	}

	//offset 0x04
	public int getCommand() throws TCNullParameterException{
		return (int) TCUtils.bytes2int32(m_header, 4);
	}
	
	//offset 0x0e
	public String gethResultString() throws TCNullParameterException{
		StringBuffer str = new StringBuffer();
		byte[] tmp = new byte[4];	// 32bit
		TCUtils.copyRev(tmp, m_header, 14, 0, 4); // endian flipped
		str.append("0x");
		str.append(TCdebug.hexString(tmp,false));
		return str.toString();
	}
	
	//offset 0x0e, returns as long
	public long gethResult() throws TCNullParameterException{
		byte[] tmp = new byte[8];
		TCUtils.copyRev(tmp, m_header, 14, 0, 4); // endian flipped
		BigInteger i = new BigInteger(tmp);
		return i.longValue();
	}

}
