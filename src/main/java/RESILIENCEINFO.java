/**
 * Holds a 72-byte resilience record that attach decodes: bytes 0 to 31 and 32 to 63 are the master
 * and slave server names, and two 32-bit integers, Flags and Reserved, sit at 64 and 68 (32 + 32 +
 * 4 + 4 = 72). The names are also kept as strings cut at their first zero byte.
 */
class RESILIENCEINFO {
  public String strMasterSvr = new String();
  public String strSlaveSvr = new String();

  public byte[] MasterSvr;
  public byte[] SlaveSvr;
  public int Flags;
  public int Reserved;



  public RESILIENCEINFO() {
    MasterSvr = new byte[32];
    SlaveSvr = new byte[32];
  }

  public long attach(byte[] buf) {
    // check params
    if (buf == null)
      return TCErrors.E_INVALIDARG;

    // A longer buffer is accepted, and only its first 72 bytes are read.
    if (buf.length < size())
      return TCErrors.E_INVALIDARG;

    // read values
    try {
      Flags = (int)TCUtils.bytes2int32(buf, 64); // 0x40
      Reserved = (int)TCUtils.bytes2int32(buf, 68); // 0x44
    }
    catch (TCNullParameterException e) {
      return TCErrors.E_UNEXPECTED;
    }

    TCUtils.copy(MasterSvr, buf, 0, 0, MasterSvr.length);
    TCUtils.copy(SlaveSvr, buf, 32, 0, SlaveSvr.length);

    strMasterSvr = SYSTASKPARAMS.byteArray2String(MasterSvr);
    strSlaveSvr = SYSTASKPARAMS.byteArray2String(SlaveSvr);

    return 0L;
  }


  public static int size() {
    return 72; // 0x48
  }

}
