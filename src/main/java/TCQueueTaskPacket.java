/**
 * Builds the queue-task request (command 104) in one buffer of 14 + 180 + 80 bytes plus the
 * variables' total length. After initializeMain fills the main header, it writes the TPD length
 * (80 plus variable length) at offset 190, vsid at 194, instanceID at 218, the variable count at
 * 270 and the variables' header bytes from 274. It then hashes bufferSize bytes from offset 194
 * with hashData2 and stores the hash at 246; that range includes offset 246, which still holds
 * zeros when hashed because the array is new. Any exception while copying the variables is caught
 * and only logged in debug mode, so those bytes stay zero and hashing proceeds. With no variables
 * the buffer is 274 bytes and the hash covers bytes 194..273.
 */
class TCQueueTaskPacket extends TCPacket
{
	private int m_PktCmdServerQueueTask = 180;
	private int m_TPDHeaderSize = 80;
	private int m_length = m_PktCmdServerQueueTask + m_TPDHeaderSize + 0;
	private static final int m_command = 104;

	private void initialize
	(
		TCIWENTRYID	vsid,
		TCIWENTRYID instanceID, 
		TCVariables varArray
	) throws TCUnexpectedException
	, TCBufferTooSmallException
	, InterruptedException
	{
		int totalSize = 0;
		int varLength = 0;
		if (varArray != null)
		{
			varLength = (int)(varArray.getTotalLength());
		}

		totalSize = TCPacket.m_lengthMain + m_length + varLength;

		if (TCOraAgent.m_debug)
		{
			TCSynchronizedOutput.display("Total QueuePacket size is " + totalSize);
		}

		m_header = new byte [totalSize];

		this.initializeMain(m_command);

		// TPDHEADER length: its own header size plus the length of the variables data
		byte[] tpdLength = TCUtils.int322bytes(m_TPDHeaderSize + varLength);
		
		TCUtils.copy(m_header, tpdLength, 0, 190, tpdLength.length );

		TCUtils.copy(m_header, vsid.getBytes(), 0, 194 , vsid.getBytes().length );

		TCUtils.copy(m_header, instanceID.getBytes(), 0, 218 , instanceID.getBytes().length ); 

	if (TCOraAgent.m_debug)
	{
		TCSynchronizedOutput.display("New TPDHEADER included" );
		TCSynchronizedOutput.display("=" + varArray );
	}

try
{

		if (varArray != null)
		{
			byte[] count = TCUtils.int322bytes(varArray.getCount() );

			if (TCOraAgent.m_debug)
			{
				TCSynchronizedOutput.display("number of items in variables array = "+TCdebug.hexString(TCUtils.getSubBytesEx(count, 0, count.length), true)); 
			}


			//copying the number of variables. 
			TCUtils.copy(m_header, count, 0, 80+190 , count.length);

			if (TCOraAgent.m_debug)
			{
				TCSynchronizedOutput.display("header1 = " + TCdebug.hexString(TCUtils.getSubBytesEx(m_header,84+190,count.length),true));
				TCSynchronizedOutput.display("varheader = " + TCdebug.hexString(varArray.getHeader(),true) + " size = " + varArray.getHeader().length + " total length =" + varArray.getTotalLength());
				TCSynchronizedOutput.display(" header size = " + m_header.length + " copying from " + TCPacket.m_lengthMain + (m_PktCmdServerQueueTask+m_TPDHeaderSize) + " to " + (varArray.getHeader().length)) ;
			}


			// Copy all the variables datastream 
			TCUtils.copy(m_header, varArray.getHeader() , 0, 84+190, varArray.getHeader().length) ;
			if (TCOraAgent.m_debug)
			{
				TCSynchronizedOutput.display("header2 = " + TCdebug.hexString(TCUtils.getSubBytesEx(m_header,m_PktCmdServerQueueTask,m_TPDHeaderSize+varLength),true));
			}


		}

		}
	catch(Exception e)
	{
			if (TCOraAgent.m_debug)
			{
				TCSynchronizedOutput.display("Exception");
			}
			
	}

		// Hash the TPDHEADER and variables data starting at offset 194, store the result at offset 246
		int bufferSize = m_TPDHeaderSize + varLength;

		if (TCOraAgent.m_debug)
		{
			TCSynchronizedOutput.display("Hashing... buffer size =" + bufferSize);
		}

		if (TCOraAgent.m_debug)
		{
			TCSynchronizedOutput.display(TCdebug.hexString(TCUtils.getSubBytesEx(m_header,194,bufferSize),true));
		}

		int hash = TCPacket.hashData2(TCUtils.getSubBytesEx(m_header,194,bufferSize), bufferSize); 

		byte[] hashBytes = TCUtils.int322bytes(hash);

		TCUtils.copy(m_header, hashBytes , 0, 246, hashBytes.length) ;

		if (TCOraAgent.m_debug)
		{
			TCSynchronizedOutput.display("Hashed =" + (hash & 0xffffffffL) + " buffer size =" + bufferSize);
		}
	}

	public TCQueueTaskPacket
	(
		TCIWENTRYID vsid,
		TCIWENTRYID instanceID,
		TCVariables varArray
	) throws TCUnexpectedException 
	, TCBufferTooSmallException
	, InterruptedException
	{
		this.initialize(vsid, instanceID, varArray);
	}
}
