/*
 * Builds the request packet for command 6. The header is m_lengthMain plus 492 bytes long. The
 * store type is written as a 32-bit value at offset 14 and the entry ID bytes at offset 18. The
 * constructor does all its work through initialize, which has TCPacket.initializeMain set up the
 * common part for the command before the fields are written.
 */
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class TCOpenEntryPacket extends TCPacket
{

    private int m_length = 492;

    private static final int m_command = 6;

    /**
     * The private method used to initialize the object.
     *
     * @param storetype The store type.
     * @param entryid The store ID.
     */
    private void initialize(final TCSTORETYPE storetype, final TCIWENTRYID entryid) throws TCUnexpectedException, TCBufferTooSmallException
    {
        byte data[] = null;

        this.m_header = new byte[m_lengthMain + this.m_length];

        this.initializeMain(TCOpenEntryPacket.m_command);

        // Neither storetype nor entryid is checked here, so a null in either throws
        // NullPointerException when its method is called.
        data = TCUtils.int322bytes(storetype.toInt());
        TCUtils.copy(this.m_header, data, 0, 14, data.length);

        data = entryid.getBytes();
        TCUtils.copy(this.m_header, data, 0, 18, data.length);
    }

    public TCOpenEntryPacket(final TCSTORETYPE storetype, final TCIWENTRYID entryid) throws TCUnexpectedException, TCBufferTooSmallException,
            InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException,
            IllegalBlockSizeException, BadPaddingException, TCNullParameterException
    {
        this.initialize(storetype, entryid);
    }
}
