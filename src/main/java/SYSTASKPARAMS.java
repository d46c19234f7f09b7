/**
 * Maps a 528-byte parameter block in both directions. attach reads four 32-bit integers at offsets
 * 0, 4, 8 and 12 and two 256-byte arrays at 16 and 272. getHeader writes the same fields to a new
 * array at the same offsets. Since 16 + 256 + 256 = 528, size() covers the block exactly.
 */
class SYSTASKPARAMS {
  public int Param1;
  public int Param2;
  public int Param3;
  public int Param4;
  public byte[] Param5; // 256 bytes
  public byte[] Param6; // 256 bytes

  public SYSTASKPARAMS() {
    Param5 = new byte[256];
    Param6 = new byte[256];
  }

  public long attach(byte[] buf) {
    // check params
    if (buf == null)
      return TCErrors.E_INVALIDARG;

    if (buf.length < size())
      return TCErrors.E_INVALIDARG;

    // read values
    try {
      Param1 = (int)TCUtils.bytes2int32(buf, 0);
      Param2 = (int)TCUtils.bytes2int32(buf, 4);
      Param3 = (int)TCUtils.bytes2int32(buf, 8);
      Param4 = (int)TCUtils.bytes2int32(buf, 12);
    }
    catch (TCNullParameterException e) {
      return TCErrors.E_UNEXPECTED;
    }

    TCUtils.copy(Param5, buf, 16, 0, Param5.length);
    TCUtils.copy(Param6, buf, 272, 0, Param6.length);

    return 0L;
  }

  public static int size() {
    return 528; // 0x210
  }

  /**
   * Returns null, not an empty string, for a null or zero-length array. Otherwise each byte up to
   * the first zero, or up to the end if there is none, becomes one char, so {65, 66, 0, 67} gives
   * "AB".
   */
  public static String byteArray2String(byte[] src) {
    StringBuffer sbuf = new StringBuffer();
    if (src == null || src.length == 0)
      return null;

    for (int i = 0; i < src.length; i++) {
      if (src[i] == 0)
        break;
      sbuf.append((char)src[i]);
    }

    return sbuf.toString();
  }

  public byte[] getHeader() {
    byte[] header = new byte[size()];

    byte[] t = TCUtils.int322bytes(Param1);
    TCUtils.copy(header, t, 0, 0, t.length); // Param1

    t = TCUtils.int322bytes(Param2);
    TCUtils.copy(header, t, 0, 4, t.length); // Param2

    t = TCUtils.int322bytes(Param3);
    TCUtils.copy(header, t, 0, 8, t.length); // Param3

    t = TCUtils.int322bytes(Param4);
    TCUtils.copy(header, t, 0, 12, t.length); // Param4

    TCUtils.copy(header, Param5, 0, 16, Param5.length); // Param5
    TCUtils.copy(header, Param6, 0, 272, Param6.length); // Param6

    return header;
  }

}
