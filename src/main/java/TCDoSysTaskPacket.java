/*
 * Builds the system-task request, command 259, with a 532-byte body after the common header. The
 * no-argument constructor leaves the body zeroed. The other constructor writes the task code at
 * offset 14 and the parameter block's header bytes directly after it.
 */
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class TCDoSysTaskPacket
   extends TCPacket
{
    private void initialize()
        throws TCUnexpectedException, TCBufferTooSmallException
    {
        m_header = new byte[m_lengthMain + m_length];

        initializeMain(m_command);
    }

    public TCDoSysTaskPacket()
        throws TCUnexpectedException, TCBufferTooSmallException
    {
        initialize();

    }

    public TCDoSysTaskPacket(int dwSysTaskCode, SYSTASKPARAMS parameters)
        throws InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, TCNullParameterException,
               TCUnexpectedException, TCBufferTooSmallException, TCInvalidParameterException
    {
        // The code is converted before initialize runs but copied only afterwards, because
        // initialize replaces m_header.
        byte[] buffer = TCUtils.int322bytes(dwSysTaskCode);

        initialize();

        TCUtils.copy(m_header, buffer, 0, 14, buffer.length);

        // The parameter bytes start right after the 4-byte task code, at offset 18, and must fit
        // inside the 532-byte body.
        TCUtils.copy(m_header, parameters.getHeader(), 0, 14 + buffer.length, parameters.getHeader().length);
    }

    public static final int m_length = 532;

    public static final int m_command = 259;
}
