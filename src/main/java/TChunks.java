/**
 * Chunk ids of the entries' data; each is 4 characters, as TCData.attach reads them.
 */
class TChunks
{
	public static final String CT_NAME = "NAME";
	public static final String CT_DESC = "DESC";

	// agent registration entry
	public static final String ORATRIGCT_COMP = "COMP";
	public static final String ORATRIGCT_INST = "INST";
	/**
	 * In the install test, the registration entry carries AEID as the agent's own entry ID in hex,
	 * beside COMP for the host name and INST for the instance.
	 */
	public static final String ORATRIGCT_AEID = "AEID";
	public static final String ORATRIGCT_POLI = "POLI";

	// Oracle trigger step
	public static final String ORATRIGCT_SCRIPT = "SCRP";
	public static final String ORATRIGCT_ORATRIGGERNAME = "TRGN";
	/**
	 * The tests write CRC1 as a 4-byte little-endian int, and a changed value makes the next pass
	 * reinstall the trigger.
	 */
	public static final String ORATRIGCT_CRC1 = "CRC1";
	public static final String ORATRIGCT_CRC2 = "CRC2";
	public static final String ORATRIGCT_LOGINNAME = "LOGN";
	/**
	 * The tests write PASS as the hex text of the encrypted password with a trailing NUL.
	 */
	public static final String ORATRIGCT_PASSWORD = "PASS";
	public static final String ORATRIGCT_CONNECTAS = "CNAS";
	public static final String ORATRIGCT_SID = "OSID";
	public static final String ORATRIGCT_ORAHOST = "HOST";
	public static final String ORATRIGCT_ORAPORT = "PORT";
	public static final String ORATRIGCT_ORATRIGGERSTEP = "STEP";
}
