/**
 * Reads the resilience-info reply, command 0xb0, whose RESILIENCEINFO.size() bytes start at offset
 * 18; getResilienceInfo returns null when RESILIENCEINFO.attach reports a nonzero result.
 */
class TCGetResilienceInfoReplyPacket extends TCReplyPacket {
    
    public static final int m_command = 0xb0;
    public int getCommandID () {return m_command;}
    
    public TCGetResilienceInfoReplyPacket () {}
    
    
    public RESILIENCEINFO getResilienceInfo () {
        byte [] b_resilienceInfo = new byte [RESILIENCEINFO.size ()];
        RESILIENCEINFO result = new RESILIENCEINFO ();
        if (result != null) {
            TCUtils.copy(b_resilienceInfo, m_header, 14 + 4, 0, b_resilienceInfo.length);
            if (result.attach (b_resilienceInfo) != 0) {
                result = null;
            }
        }
        return result;
    }
}
