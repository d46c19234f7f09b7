/*
 * Builds a variable record made of a 280-byte header and an optional value. The name bytes fill
 * offsets 0 to 255, the type code sits at 256, the value length at 268 and again at 272, four zero
 * bytes at 276, and the value starts at 280. getHeader returns the whole array, getData returns
 * only the value part, and attach replaces the array with the one given.
 */
import java.io.UnsupportedEncodingException;

class TASKVARIABLE {
  public TASKVARIABLE(String name, TCTASKVARIABLEVALUETYPE type, TCVariant var) throws TCInvalidParameterException, UnsupportedEncodingException {
    
    // Length is counted in bytes of the default charset, so a name with multi-byte characters can
    // pass 256 bytes with fewer characters. Over 256 bytes throws before anything is allocated.
    int nByteNameLen = name.getBytes().length;

    byte[] baValue = null;
    byte[] baIntegerBuf = null;
    
    int nValueSize = 0;
    
    if (var != null) {
      baValue = var.getBinary();
      nValueSize = baValue.length;
    }
    
    // the name may take at most 256 bytes
    if ( nByteNameLen > 256 )
      throw new TCInvalidParameterException();
    
    // construct full array
    // 280 byte header + value
    m_data = new byte[getBaseLen() + nValueSize];

    // copy name data
    TCUtils.copy(m_data, name.getBytes(), 0, 0, nByteNameLen);
    
    // value type
    baIntegerBuf = TCUtils.int322bytes(type.toInt());
    TCUtils.copy(m_data, baIntegerBuf, 0, 256, baIntegerBuf.length);
    
    // With a null variant, the record is only the 280-byte header with its length fields left
    // zero, so getDataLen returns 0.
    if (var != null) {
      // value size is stored twice, followed by padding, then the value itself
      baIntegerBuf = TCUtils.int322bytes(nValueSize);
      TCUtils.copy(m_data, baIntegerBuf, 0, 268, baIntegerBuf.length);
      TCUtils.copy(m_data, baIntegerBuf, 0, 272, baIntegerBuf.length);

      TCUtils.copy(m_data, PADDING_BYTES, 0, 276, PADDING_LENGTH);
      
      TCUtils.copy(m_data, baValue, 0, 280, nValueSize);
      
    }

  }
  
  /**
   * Derived from the array length, so a 12-byte value gives a 292-byte array and 292 - 280 = 12.
   */
  public int getDataLen() {
    return m_data.length - getBaseLen();
  }
  
  public static int getBaseLen() {
     return 280;
  }

  public byte[] getData() {
     return TCUtils.getSubBytes(m_data, getBaseLen(), getDataLen());
  }
  
  public byte[] getHeader() {
    return m_data;
  }
  
  public void attach(byte[] data) {
    m_data = data;
  }
  
  private byte[] m_data = null;
  
  
  private static final int PADDING_LENGTH = 4;
  
  private static final byte[] PADDING_BYTES = new byte[PADDING_LENGTH];
  
}
