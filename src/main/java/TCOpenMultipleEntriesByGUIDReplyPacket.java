/**
 * Parses a command 36 reply, which holds an entry count at offset 18 and packed entries from
 * offset 22 onward. Each entry is 56 fixed bytes plus a variable part whose length is stored at
 * the entry's byte 52. For that reason getItem must walk the entries in order, summing the earlier
 * lengths to find the one requested.
 */
class TCOpenMultipleEntriesByGUIDReplyPacket extends TCReplyPacket
{

    public static final int m_command = 36;

    @Override
    public int getCommandID()
    {
        return m_command;
    }

    public long getCount() throws TCNullParameterException
    {
        return TCUtils.bytes2int32(this.m_header, 18);
    }
    
    public TCSTOREENTRY getItem(long _index ) throws TCNullParameterException
    {
        // A nonzero hResult only logs a dump of the header, and parsing still goes ahead.
        if( this.gethResult() != 0L ) // not S_OK
        {
            TCSynchronizedOutput.display( "TCOpenMultipleEntriesByGUIDReplyPacket getItem hResult = " + this.gethResultString() );
            TCSynchronizedOutput.display( "TCOpenMultipleEntriesByGUIDReplyPacket getItem======================================" );
            TCSynchronizedOutput.display( "TCOpenMultipleEntriesByGUIDReplyPacket getItem _index = " + _index + " header = " + TCdebug.hexString(this.m_header, true) );
            TCSynchronizedOutput.display( "TCOpenMultipleEntriesByGUIDReplyPacket getItem======================================" );
        }
        long count = this.getCount();
        int startIndex = 22;  // 14 + 8,,, starting offset for all Entries.
        long currentIndex = 0; // it would be zero for first loop.
        
        // A valid _index lies in 0 to count-1, so a count of 0 rejects every index. Passing this
        // check means the loop either reaches the requested entry or throws.
        if( _index >= count || _index < 0 )
        {
            TCSynchronizedOutput.display( " _index >= count " );
            throw new IndexOutOfBoundsException();
        }
        
        TCSTOREENTRY entry = new TCSTOREENTRY();
        long EntryDataLength = 0; 
        
        // each entry is 56 bytes of fixed data plus its variable data, whose length is stored at offset 52
        for( int idx = 0; idx < count; ++idx )
        {
            EntryDataLength = 0;
            // Confirms the entry's 56 fixed bytes lie inside the header before its length at
            // offset 52 is read.
            if( startIndex + currentIndex + 56 > this.m_header.length )
            {
                throw new IndexOutOfBoundsException();
            }
            EntryDataLength = TCUtils.bytes2int32(this.m_header, startIndex + (int)currentIndex + 52);
            // Rejects a negative length or one that runs past the header end. For example, with a
            // 200-byte header and an entry at 22, the fixed part ends at 78, so a length up to 122
            // is accepted.
            if( EntryDataLength < 0 || EntryDataLength > this.m_header.length - (startIndex + currentIndex + 56) )
            {
                throw new IndexOutOfBoundsException();
            }
            if( idx == _index )
            {
                entry.Attach( TCUtils.getSubBytes( this.m_header, startIndex + (int)currentIndex, (int)EntryDataLength + 56 ) );
                break;
            }
            // Advances past the fixed part and the variable data. For example, if the first
            // entry's length is 10, it spans 66 bytes and the second entry starts at 22 + 66 = 88.
            currentIndex += EntryDataLength + 56;
        }
        
        return entry;
    }
}
