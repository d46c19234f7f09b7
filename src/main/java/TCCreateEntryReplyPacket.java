/*
 * Reads the reply to the create-entry request, command 4. The received header holds a 4-byte
 * result code at offset 14 and a 24-byte entry ID at offset 18. The result code is read through
 * copyRev, which takes its bytes in reverse order, and can be returned either as 0x-prefixed hex
 * text or as a number.
 */
import java.math.BigInteger;

class TCCreateEntryReplyPacket
   extends TCReplyPacket
{
    public int getCommandID()
    {
        return m_command;    
    }
    
    public String gethResultString()
        throws TCNullParameterException
    {
        StringBuffer buffer = new StringBuffer();
        
        byte[] hResultB = new byte[4];
        
        TCUtils.copyRev(hResultB, m_header, 14, 0, hResultB.length);
        
        buffer.append("0x");
        buffer.append(TCdebug.hexString(hResultB, false));
        
        return buffer.toString();
    }

    public long gethResult()
        throws TCNullParameterException
    {
        byte[] hResultB = new byte[8];
        
        TCUtils.copyRev(hResultB, m_header, 14, 0, 4);
        
        return new BigInteger(hResultB).longValue();
    }

    public TCIWENTRYID getEntryID()
        throws TCEntryDataException
    {
        // grab the iwentryid structure out

        byte[] entryidB = new byte[24];
        
        TCIWENTRYID entry = new TCIWENTRYID();
                
        // The 24 bytes starting at offset 18 are copied into entryidB, and attach then reads them
        // to fill in the entry.
        TCUtils.copy(entryidB, m_header, 18, 0, 24);

        entry.attach(entryidB);
        
        return entry;
    }
    
    public static final int m_command = 4;           
}
