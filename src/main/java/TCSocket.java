/*
 * Wraps one TCP connection to a fixed address and port, and the constructor connects at once.
 * sendPacket writes a packet's bytes, encrypted or plain. receivePacket reads one reply in two
 * stages: first the fixed-size main header, then exactly as many body bytes as that header's
 * length field announces. read blocks until it has the requested count or the stream ends.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class TCSocket {

	private InputStream m_is = null;
	private OutputStream m_os;
	private String m_Address;
	private int m_Port;
	
	private Socket m_Socket = null;
	
	private static final int READ_CHUNK_SIZE = 8192;
	
	TCSocket(String Address, int Port)
	throws UnknownHostException, IOException {
		m_Port = Port;
		m_Address = Address;
		reConnect();
	}
	
	private void reConnect()
	throws UnknownHostException, IOException {
		InetAddress remoteAddr = InetAddress.getByName(m_Address);
		TCSynchronizedOutput.display(String.format("Connecting to %s (TID:%d)", remoteAddr.toString(),Thread.currentThread().getId()));
		m_Socket = new Socket(remoteAddr, m_Port);
		m_Socket.setKeepAlive(true);	// keeps the established connection open
		m_is = m_Socket.getInputStream();
		m_os = m_Socket.getOutputStream();
	}

	public void sendPacket(TCPacket packet, boolean enc)
	throws TCBufferTooSmallException, InvalidKeyException, NoSuchPaddingException, 
	InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException, 
	IllegalBlockSizeException, BadPaddingException, IOException, TCNullParameterException, TCUnexpectedException {
		if(enc == true)
			m_os.write(packet.getEncrypted());
		else
			m_os.write(packet.getHeader());
	}
	
	private byte[] read(int length)
	throws IOException {
		int nread  = 0;
		int totalRead = 0;
		// the buffer grows with the data actually received
        byte[] buf = new byte[Math.min(length, READ_CHUNK_SIZE)];
        
        while(totalRead < length) {
        	if(totalRead == buf.length) {
        		buf = Arrays.copyOf(buf, (int) Math.min((long) length, (long) buf.length + READ_CHUNK_SIZE));
        	}
        	// A read may return fewer bytes than asked, so the loop keeps going until totalRead
        	// reaches length. A length of zero returns an empty array without reading.
        	nread = m_is.read(buf, totalRead, buf.length - totalRead);
            if (nread == -1) {
                // end of stream
                throw new EOFException();
            } else {
                totalRead += nread;
            }
        }
		return buf;
	}
	
	public void receivePacket(TCReplyPacket packet, boolean decrypt)
	throws IOException, TCInvalidPacketException, TCNullParameterException, InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException {
		byte[] header	= null;
		
		header	= read(TCPacket.m_lengthMain);
		packet.attach(header);
		
		int length = packet.getLength();
		// The length comes from the peer, and a negative value is rejected before it can size a
		// buffer.
		if(length < 0)
			throw new TCInvalidPacketException();
		
		packet.append(read(length),decrypt);

		// After the body is appended, the command field must match the one the reply class
		// expects, or the packet is rejected.
		if(packet.getCommandID() != packet.getCommand())
			throw new TCInvalidPacketException();		
	}
	    
	 public void Close()throws IOException
	 {		
		 m_Socket.close();
	 }
	
}
