/*
 * Builds the delete-entry request, command 11. After the common header written by initializeMain,
 * it carries the 4-byte store type at offset 14 and the entry ID's bytes at offset 18. The
 * arguments are not null-checked, so a null one throws NullPointerException when it is
 * dereferenced.
 */
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class TCDeleteEntryPacket
   extends TCPacket
{
    private void initialize(TCSTORETYPE eStoreType, TCIWENTRYID piEntryID)
        throws TCUnexpectedException, TCBufferTooSmallException
    {
        byte[] buffer = null;

        m_header = new byte[m_lengthMain + m_length];

        initializeMain(m_command);

        buffer = TCUtils.int322bytes(eStoreType.toInt());

        // put header in
        TCUtils.copy(m_header, buffer, 0, 14, buffer.length);

        buffer = piEntryID.getBytes();

        // put header in
        TCUtils.copy(m_header, buffer, 0, 18, buffer.length);
    }



    public TCDeleteEntryPacket(TCSTORETYPE eStoreType, TCIWENTRYID piEntryID)
        throws TCUnexpectedException, TCBufferTooSmallException, InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, TCNullParameterException
    {
        initialize(eStoreType, piEntryID);
    }

    /**
     * An instance field set before the constructor body runs, so initialize sees the value 28,
     * which is 4 bytes of store type plus 24 bytes of entry ID.
     */
    private int m_length = 4+24;

    private static final int m_command = 11;

}
