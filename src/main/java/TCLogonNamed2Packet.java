import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Logon request: 14-byte header plus a 516-byte body.
 */
class TCLogonNamed2Packet extends TCPacket
{

    /**
     * The body ends at offset 529: username 14-269, encrypted password hex from 270, client number
     * 526-529.
     */
    public static final int m_length = 516;

    public static final int m_command = 513;

    /**
     * The private method used to initialize the object.
     *
     * @throws TCUnexpectedException Thrown if any unexpected errors occur.
     * @throws TCBufferTooSmallException Thrown if buffer is too small.
     */
    private void initialize() throws TCUnexpectedException, TCBufferTooSmallException
    {
        this.m_header = new byte[m_lengthMain + m_length];

        this.initializeMain(TCLogonNamed2Packet.m_command);
    }

    public TCLogonNamed2Packet() throws TCUnexpectedException, TCBufferTooSmallException
    {
        this.initialize();
    }

    /**
     * The constructor that initializes the object from the parameters.
     *
     * @param username The user name.
     * @param password The password.
     * @param client_number The client number.
     */
    public TCLogonNamed2Packet(final String username, final String password, int client_number) throws InvalidKeyException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, TCNullParameterException, TCUnexpectedException,
            TCBufferTooSmallException, TCInvalidParameterException
    {
        this.initialize();
        this.setUsername(username);
        this.setPassword(password);
        this.setClientNumber(client_number);
    }

    /**
     * The method used to set the user name.
     *
     * @param username The user name.
     */
    public void setUsername(final String username) throws TCInvalidParameterException
    {
        // The limit applies to the encoded byte count, not the character count, so it can fill at
        // most 14-269.
        final byte data[] = username.getBytes();
        if( data.length > 256 )
        {
            throw new TCInvalidParameterException();
        }
        TCUtils.copy(this.m_header, data, 0, 14, data.length);
    }

    /**
     * The method used to set and encrypt the password.
     *
     * @param password The password.
     */
    public void setPassword(final String password) throws InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException,
            TCNullParameterException, TCInvalidParameterException
    {
        byte data1[] = null, data2[] = null;
        String hex;

        // The limit applies to characters; ISO-8859-1 gives one byte per character.
        if( password.length() > 256 )
        {
            throw new TCInvalidParameterException();
        }

        // An empty password leaves the password field as zeros.
        if( password.length() == 0 )
            return;

        data1 = password.getBytes("ISO-8859-1");

        data2 = TCCrypto.EncryptDataBlock(TCKeys.getLogCredKey(), data1);
        hex = TCdebug.hexString(data2, false);
        // Stored as hex text, so each encrypted byte takes two characters; for example, 16
        // encrypted bytes become 32 characters, which must fit the 256-byte field.
        if( hex.length() > 256 )
        {
            throw new TCInvalidParameterException();
        }
        TCUtils.copy(this.m_header, hex.getBytes(), 0, 270, hex.length());
    }

    /**
     * The method used to set the client number.
     *
     * @param client_number The client number.
     */
    public void setClientNumber(int client_number)
    {
        final byte data[] = TCUtils.int322bytes(client_number);
        // Ends at 529, the last byte of the 530-byte buffer.
        TCUtils.copy(this.m_header, data, 0, 526, data.length);
    }
}
