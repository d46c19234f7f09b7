/**
 * Builds a fixed 460-byte lock record. The name goes at offset 0, the description at 256 and the
 * originator code, as a 32-bit value, at 384.
 */
class TCLOCKINFO
{
    public static final int m_legnth = 460;

    public TCLOCKINFO()
    {
        m_data = new byte[m_legnth];
    }

    public byte[] getBytes()
    {
        return this.m_data;
    }
    
    public void attach(final String _name, final String _desc, final TCLOCKORIGINATOR _lo ) throws TCInvalidParameterException
    {
        byte[] info;
        // The copy count equals the character count, so a name writes at most offsets 0 to 255. A
        // description writes at most 256 to 383, so neither reaches the next field.
        if( _name.length() > 256 )
        {
            throw new TCInvalidParameterException();
        }
        if( _desc.length() > 128 )
        {
            throw new TCInvalidParameterException();
        }
        TCUtils.copy( this.m_data, _name.getBytes(),0,0,_name.length());
        TCUtils.copy( this.m_data, _desc.getBytes(),0,256,_desc.length());
        info = TCUtils.int322bytes( _lo.toInt() );
        TCUtils.copy( this.m_data,info,0,384,info.length);
    }

    private byte[] m_data = null;
}
