/*
 * Unpacks a trigger event's settings from a TCData chunk list into public fields. A null list
 * throws TCInvalidParameterException. The constructor reads every chunk in one pass, so any
 * missing chunk aborts construction with TCChunkNOTFoundException. The login name and password are
 * stored hex-encoded and encrypted, and are decrypted with the key from TCKeys.getChunkKey.
 */
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class TCEVENTCONFIG
{
    TCEVENTCONFIG(TCData crContent)
        throws TCChunkNOTFoundException, TCNullParameterException,
               InvalidKeyException, NoSuchPaddingException,
               InvalidAlgorithmParameterException,
               NoSuchAlgorithmException, IllegalStateException,
               IllegalBlockSizeException, BadPaddingException,
               TCInvalidParameterException
    { 
        if (crContent == null)
            throw new TCInvalidParameterException();
        
        // Text chunks are decoded with the platform default charset.
        CT_NAME                   = crContent.getTextChunk(TChunks.CT_NAME);
        CT_DESC                   = crContent.getTextChunk(TChunks.CT_DESC);
      
        ORATRIGCT_SCRIPT          = crContent.getTextChunk(TChunks.ORATRIGCT_SCRIPT);
        ORATRIGCT_TRIGGERNAME     = crContent.getTextChunk(TChunks.ORATRIGCT_ORATRIGGERNAME);
        // Both CRC values come from a 32-bit read of their chunk, held in a long.
        ORATRIGCT_CRC1            = crContent.getLongChunk(TChunks.ORATRIGCT_CRC1);
        ORATRIGCT_CRC2            = crContent.getLongChunk(TChunks.ORATRIGCT_CRC2);           
        // getEncStringChunk converts the hex back to bytes, decrypts it and drops the last
        // decrypted byte.
        ORATRIGCT_LOGINNAME       = crContent.getEncStringChunk(TChunks.ORATRIGCT_LOGINNAME, TCKeys.getChunkKey()); 
        ORATRIGCT_PASSWORD        = crContent.getEncStringChunk(TChunks.ORATRIGCT_PASSWORD, TCKeys.getChunkKey());  
       
        // Both this and the port are 32-bit reads from offset 0 of their chunk.
        ORATRIGCT_CONNECTAS       = crContent.getIntChunk(TChunks.ORATRIGCT_CONNECTAS);    
        ORATRIGCT_SID             = crContent.getTextChunk(TChunks.ORATRIGCT_SID);
        ORATRIGCT_ORAHOST         = crContent.getTextChunk(TChunks.ORATRIGCT_ORAHOST);    
        ORATRIGCT_ORAPORT         = crContent.getIntChunk(TChunks.ORATRIGCT_ORAPORT);
    }

    public String  CT_NAME;
    public String  CT_DESC;

    public String  ORATRIGCT_SCRIPT;
    public long    ORATRIGCT_CRC1;
    public long    ORATRIGCT_CRC2;
    public String  ORATRIGCT_LOGINNAME;
    public String  ORATRIGCT_PASSWORD;
    public int     ORATRIGCT_CONNECTAS;
    public String  ORATRIGCT_SID;
    public String  ORATRIGCT_ORAHOST;
    public int     ORATRIGCT_ORAPORT;
    public String  ORATRIGCT_TRIGGERNAME;

    public static final int LOGIN_AS_NORMAL=0;
    public static final int LOGIN_AS_SYSDBA=1;
    public static final int LOGIN_AS_SYSOPER=2;
    
    
}
