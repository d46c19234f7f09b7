/*
 * Builds the fixed 14-byte main header shared by transport packets and turns a filled packet into
 * its encrypted wire form. A subclass allocates m_header at full packet size and calls
 * initializeMain, which writes the marker, command, version and body length in that order.
 * getEncrypted then encrypts the bytes after the main header with the communication key and puts
 * the plain main header in front. hashData2 and get16b are static helpers that subclasses use to
 * checksum their own sections.
 */
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
*	Base class for transport packets
*/

abstract class TCPacket
{
	/**
	*	Helper method to convert set of 2 bytes into integer value
	*/
	static int get16b(byte buf[], int off) 
	{
		// Reads two bytes as a little-endian unsigned value: bytes {0x34, 0x12} at off give
		// 0x1234; the caller must ensure off+1 is inside buf.
		return ((buf[off+1]&0xFF)<<8)+(buf[off]&0xFF);
	}

	/**
	*	Helper method. Hashing function.
	*	Unsigned right shifts keep the arithmetic of an unsigned 32-bit hash.
	*/
	static int hashData2(byte data[], int len)
	{
		// Consumes data in 4-byte groups, each split into two little-endian 16-bit halves, then
		// mixes in 1 to 3 leftover bytes and finishes with an avalanche of shifts; only
		// data[0..len-1] is read, so data must hold at least len bytes.
		int tmp, len4;

		int hash = len, tmp1 = 0, tmp2 = 0;

		// Example: len = 7 gives rem = 3 and len4 = 1, so one full round covers bytes 0..3 and the
		// rem == 3 branch covers bytes 4, 5 and 6.
		short rem = (short)(len & 3);

		len4 = len >> 2; 

		while (len4 > 0) 
		{
			// One round: add the low half, XOR the high half shifted by 11 into the upper 16 bits,
			// then fold the high bits back down.
			hash += get16b(data, tmp1);

			tmp = (get16b(data, tmp1 + 2) << 11) ^ hash;

			hash = (hash << 16) ^ tmp;

			hash += (hash >>> 11);

			tmp1 += 4;

			len4--;
		}

		if (rem == 3)
		{
			hash += get16b(data, tmp1);
			tmp2 = data[tmp1 + 2] & 0xFF;

			hash ^= (hash << 16) ^ (tmp2 << 18);

			hash += (hash >>> 11);
		}
		else if (rem == 2)
		{
			hash += get16b(data, tmp1);

			hash ^= hash << 11; 

			hash += (hash >>> 17);
		}
		else if (rem == 1)
		{
			hash += data[tmp1] & 0xFF; 

			hash ^= hash << 10; 

			hash += (hash >>> 1);
		}

		// Final mixing spreads every input bit across the word; for len = 0 no round or tail runs
		// and every step keeps 0, so the result is 0.
		hash ^= hash << 3;

		hash += (hash >>> 5);    

		hash ^= hash << 4; 

		hash += (hash >>> 17); 

		hash ^= hash << 25;      		

		hash += hash >>> 6;   

		return hash;
	}


	/**
	 * Main header layout: marker at bytes 0..3, command from 4, version from 8, 32-bit body length
	 * at 10..13.
	 */
	public static final int m_lengthMain = 14;
	public static final int m_version = 2;

	/**
	 * Whole packet buffer, main header plus body, allocated by the subclass; every method except
	 * getHeader throws TCUnexpectedException while it is null.
	 */
	public byte [] m_header = null;


	/**
	*	Retrieve encrypted packet
	*/
	public byte [] getEncrypted()
		throws InvalidKeyException
		 , NoSuchPaddingException
		 , InvalidAlgorithmParameterException
		 , NoSuchAlgorithmException
		 , IllegalStateException
		 , IllegalBlockSizeException
		 , BadPaddingException
		 , TCNullParameterException
		 , TCUnexpectedException
		 , TCBufferTooSmallException
	{
		if (m_header == null)
		{
			throw new TCUnexpectedException();
		}

		// The stored length is the body size written by initializeMain, i.e. m_header.length - 14.
		int length = (int)this.getLength();

		byte [] toEncrypt = TCUtils.getSubBytes(m_header, m_lengthMain, length);

		byte [] encrypted = TCCrypto.EncryptDataBlock(toEncrypt, TCKeys.getCommKey()); 
	
		byte [] result = new byte [m_lengthMain + encrypted.length];

		TCUtils.copy(result, m_header, 0, 0, m_lengthMain);
		TCUtils.copy(result, encrypted, 0, m_lengthMain, encrypted.length);

		// Stamps the ciphertext length into the new buffer, not into m_header, so m_header keeps
		// the plaintext body length.
		this.setLength(result, encrypted.length);

		return result;
	}

	/**
	*	Method sets default header for every packet
	*/
	public void initializeMain(int command)
		throws TCUnexpectedException
			 , TCBufferTooSmallException 
	{
		if (m_header == null)
		{
			throw new TCUnexpectedException();
		}

		// setHeader runs first because it is where a buffer shorter than 14 bytes is rejected
		// before any field is written.
		this.setHeader();

		this.setCommand(command);

		this.setVersion(m_version);

		// The length field excludes the main header: a 274-byte buffer records 260.
		this.setLength(m_header, m_header.length - m_lengthMain);
	}

	/**
	*	Returns length from header
	*/
	public long getLength()
		throws TCUnexpectedException 
			 , TCNullParameterException
	{
		if (m_header == null)
		{
			throw new TCUnexpectedException();
		}

		// Offset 14 - 4 = 10, the same position setLength writes to.
		return TCUtils.bytes2int32(m_header, m_lengthMain - 4);
	}

	/**
	*	Fills header with proper values
	*/
	private void setHeader()
		throws TCUnexpectedException 
			 , TCBufferTooSmallException 
	{
		if (m_header == null)
		{
			throw new TCUnexpectedException();
		}

		if (m_header.length < m_lengthMain)
		{
			throw new TCBufferTooSmallException();
		}

		// Fixed marker bytes that start every packet.
		m_header[0] = 0x50;
		m_header[1] = 0x4B;
		m_header[2] = 0x4D;
		m_header[3] = 0x44;
	}

	/**
	*	Writes specified command in header
	*/
	private void setCommand(int command)
		throws TCUnexpectedException 
			 , TCBufferTooSmallException 
	{
		if (m_header == null)
		{
			throw new TCUnexpectedException();
		}

		if (m_header.length < m_lengthMain)
		{
			throw new TCBufferTooSmallException();
		}

		byte [] command_bytes = TCUtils.int322bytes(command);

		// Command bytes go right after the 4-byte marker, at offset 4; getCommand reads them back
		// from the same offset.
		TCUtils.copy(m_header, command_bytes, 0, 4, command_bytes.length);
	}

	/**
	*	returns command from packet header 
	*/
	public int getCommand()
		throws TCUnexpectedException 
			 , TCBufferTooSmallException 
			 , TCNullParameterException
	{
		if (m_header == null)
		{
			throw new TCUnexpectedException();
		}

		if (m_header.length < m_lengthMain)
		{
			throw new TCBufferTooSmallException();
		}

		return (int)TCUtils.bytes2int32(m_header, 4);
	}


	/**
	*	Writes version into header
	*/
	private void setVersion(int version)
		throws TCUnexpectedException 
			 , TCBufferTooSmallException 
	{
		if (m_header == null)
		{
			throw new TCUnexpectedException();
		}

		if (m_header.length < m_lengthMain)
		{
			throw new TCBufferTooSmallException();
		}

		byte [] version_bytes = TCUtils.int162bytes(version);

		// Version bytes are placed at offset 8, between the command and the length field.
		TCUtils.copy(m_header, version_bytes, 0, 8, version_bytes.length);
	}

	/**
	*	Copies length into packet header
	*/
	private void setLength(byte [] packet, int length)
		throws TCUnexpectedException 
			 , TCBufferTooSmallException 
	{
		if (m_header == null)
		{
			throw new TCUnexpectedException();
		}

		if (m_header.length < m_lengthMain)
		{
			throw new TCBufferTooSmallException();
		}

		byte [] length_bytes = TCUtils.int322bytes(length);

		// Writes into the array passed in, so getEncrypted can stamp its own new buffer; the size
		// check above is done on m_header, not on packet.
		TCUtils.copy(packet, length_bytes, 0, 10, length_bytes.length);
	}

	public byte [] getHeader()
	{
		// Returns the live buffer itself, so writes through it change this packet.
		return m_header;
	}
}
