/**
 * Each getter allocates a new zeroed byte array of fixed length (8, 24, 21, 21, 21 or 37 bytes)
 * and returns it. A caller can change its copy without affecting later calls. getLogCredKey feeds
 * the password encryption in TCLogonNamed2Packet.
 */
class TCKeys
{

    public static byte[] getOraParKey()
    {
        byte[] ORA_PAR = new byte[8]; // key placeholder

        return ORA_PAR;
    }

    public static byte[] getOraParKey192()
    {
        byte[] ORA_PAR192 = new byte[24]; // key placeholder

        return ORA_PAR192;
    }

    public static byte[] getParKey()
    {
        byte[] PAR_KEY = new byte[21]; // key placeholder

        return PAR_KEY;
    }

    public static byte[] getChunkKey()
    {
        byte[] CHUNK_KEY = new byte[21]; // key placeholder
        return CHUNK_KEY;
    }

    public static byte[] getCommKey()
    {
        byte[] COMM_KEY = new byte[21]; // key placeholder
        return COMM_KEY;
    }

    public static byte[] getLogCredKey()
    {
        byte[] LOG_CRED = new byte[37]; // key placeholder

        // Index 36 is the last element, so the 37-byte array always ends in a zero byte.
        LOG_CRED[36] = 0;

        return LOG_CRED;
    }
}
