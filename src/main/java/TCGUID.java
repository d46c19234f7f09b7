/*
 * Holds a GUID as 16 bytes in the order that packets carry it, with the first three groups stored
 * low byte first and the last eight bytes in text order. The checked string constructor lowercases
 * its input, calls validate and then internal to parse. toString undoes the byte swap, and
 * getHeader hands out the raw array, which request packets and TCIWENTRYID copy.
 */
import java.util.Arrays;

class TCGUID
{
    TCGUID()
    {
        Arrays.fill(m_internal, (byte)0);
    }
    
    /**
     * Expects 37 characters: braces at 0 and 36, dashes at 9, 14 and 19, and elsewhere only
     * characters for which TCdebug.getIndex does not return -1; the last group has 16 digits and
     * no fourth dash.
     */
    void validate(String sa) throws TCInvalidGUIDFormatException {
        int len = sa.length();
        if (sa.length()!= 32+5) // 32 hex digits, 3 dashes and 2 braces
            throw new TCInvalidGUIDFormatException();
        if (sa.charAt(0) != '{')
            throw new TCInvalidGUIDFormatException();
        if (sa.charAt(len-1) != '}')
            throw new TCInvalidGUIDFormatException();
        if (sa.charAt(9) != '-')
            throw new TCInvalidGUIDFormatException();
        if (sa.charAt(14) != '-')
            throw new TCInvalidGUIDFormatException();
        if (sa.charAt(19) != '-')
            throw new TCInvalidGUIDFormatException();
        
        for(int i=0; i < len; i++)
        {
            if (i==0)
                continue;
            if (i==len-1)
                continue;
            
            if (i==9)
                continue;
            if (i==14)
                continue;
            if (i==19)
                continue;
            int j = TCdebug.getIndex( sa.charAt(i));
            if (j == -1)
            {
                System.out.println("GUID2 = "+j + " " + sa.charAt(i));
                throw new TCInvalidGUIDFormatException();
            }
        }
    }
    
    /**
     * Reads hex pairs at fixed offsets without checks, reversing groups one to three, so
     * "{00112233-4455-6677-8899aabbccddeeff}" gives the bytes 33 22 11 00 55 44 77 66 88 99 aa bb
     * cc dd ee ff.
     */
    void internal(String sa)
    {
        int i;
        int j=0;
        m_internal[0] = (byte)TCdebug.hexString2Int(sa.substring(7, 9));        //0
        m_internal[1] = (byte)TCdebug.hexString2Int(sa.substring(5, 7));        //1
        m_internal[2] = (byte)TCdebug.hexString2Int(sa.substring(3, 5));        //2
        m_internal[3] = (byte)TCdebug.hexString2Int(sa.substring(1, 3));        //3
        m_internal[4] = (byte)TCdebug.hexString2Int(sa.substring(12, 14));      //4
        m_internal[5] = (byte)TCdebug.hexString2Int(sa.substring(10, 12));      //5
        m_internal[6] = (byte)TCdebug.hexString2Int(sa.substring(17, 19));      //6
        m_internal[7] = (byte)TCdebug.hexString2Int(sa.substring(15, 17));      //7
        // i also steps in the body, so the loop runs 8 times with i at 0, 2, ... 14, reading
        // characters 20 to 35 into bytes 8 to 15.
        for(i=0; i < 16; i++)
        {
            m_internal[j+8] = (byte)TCdebug.hexString2Int(sa.substring(20+i, (20+i)+2));
            i++;
            j++;
        }
    }
    
    /**
     * Builds the same layout from numbers: the low 4 bytes of data1 and the low 2 bytes of data2
     * and data3, each low byte first, then the first 8 bytes of data4, which must hold at least 8.
     */
    void internal(long data1, int data2, int data3, byte[] data4)
    {
        m_internal[0] = (byte)(data1 & 255);
        m_internal[1] = (byte)(data1>>8 & 255);
        m_internal[2] = (byte)(data1>>16 & 255);
        m_internal[3] = (byte)(data1>>24 & 255);
        m_internal[4] = (byte)(data2 & 255);
        m_internal[5] = (byte)(data2>>8 & 255);
        m_internal[6] = (byte)(data3 & 255);
        m_internal[7] = (byte)(data3>>8 & 255);
        for(int i = 0; i < 8; i++)
            m_internal[i+8] = data4[i];
    }
    
    TCGUID(String sa)
            throws Exception
    {
        sa = sa.toLowerCase();
        validate(sa);
        m_name="<UNKNOWN>";
        internal(sa);
    }
    /**
     * Unlike the constructor above, it skips validate, so the string is parsed as given.
     */
    TCGUID(String sa, String name)
    {
        internal(sa.toLowerCase());
        m_name = name;
    }
    
    public String getName()
    {
        return m_name;
    }
    
    /**
     * Requires exactly 16 bytes and keeps the caller's array itself, so later writes to that array
     * change this GUID.
     */
    public void attach(byte internal[])
            throws TCNullParameterException, TCInvalidGUIDFormatException
    {
        if(internal.length != 16)
            throw new TCInvalidGUIDFormatException();
        else
        {
            m_internal = internal;
            return;
        }
    }
    
    TCGUID(long data1, int data2, int data3, byte data4[])
    {
        internal(data1, data2, data3, data4);
    }
    /**
     * Declared after the constructors but initialized before any constructor body runs, so every
     * constructor starts from a 16-byte zero array.
     */
    private byte m_internal[] = new byte[16];
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append(TCdebug.hexString(m_internal[3]));
        sb.append(TCdebug.hexString(m_internal[2]));
        sb.append(TCdebug.hexString(m_internal[1]));
        sb.append(TCdebug.hexString(m_internal[0]));
        sb.append("-");
        sb.append(TCdebug.hexString(m_internal[5]));
        sb.append(TCdebug.hexString(m_internal[4]));
        sb.append("-");
        sb.append(TCdebug.hexString(m_internal[7]));
        sb.append(TCdebug.hexString(m_internal[6]));
        sb.append("-");
        for(int i=0; i < 8; i++)
            sb.append(TCdebug.hexString(m_internal[i+8]));
        sb.append("}");
        return sb.toString();
    }
    public byte[] getHeader()
    {
        return m_internal;
    }
    private String m_name;
}
