/*
 * Parses one space-separated agent request and serves its command word and positional fields to
 * callers. init must run first, because it stores the split words and the raw line that
 * getCommand, getParameter and the getters for HI, LI, RT and PAR then read. Each getter first
 * checks the command word. On a mismatch or a missing field it returns null or -1 and leaves an
 * error code in m_hResult. For PAR requests the value follows on the given reader: getOraVariable
 * decrypts it and re-encrypts it with 3DES into a TCOraVariable, while getTCVariable decrypts and
 * decodes it into a TASKVARIABLE, both through encryptDecrypt.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;

public class TCAgentProtoHandler {

	/**
	 * Words of the request split on single spaces, with index 0 the command and later indices its
	 * fields; a run of spaces yields empty words, so fields must be separated by exactly one
	 * space. Null until init succeeds.
	 */
	private String[] m_commands;
	/**
	 * The unsplit request, used where the text must be kept as sent: the HI banner and the masked
	 * debug echo of LI.
	 */
	private String m_commandLine;
	/**
	 * Holds the message of the exception raised while building a TASKVARIABLE in getTCVariable; no
	 * other method sets it.
	 */
	public String m_strResult;
	/**
	 * Error code from the last getter that failed. Success paths leave it untouched, except
	 * getTCVariable, which stores readEndOfParam's result (0 on success), so a value can remain
	 * from an earlier call.
	 */
	public long m_hResult;
	public TCAgentProtoHandler(){

	}

	/**
	 * A null request returns E_INVALIDARG and keeps the previous request; otherwise both fields
	 * are replaced and 0 is returned, e.g. "RT 12 3 40" gives the words RT, 12, 3 and 40.
	 */
	public long init(String strRequest){
		if(strRequest == null)
                    return TCErrors.E_INVALIDARG;
                m_commands = strRequest.split(" ");
                m_commandLine = strRequest;
                return 0L;
	}

	/**
	 * Null only before a successful init; an empty request yields the empty word, which matches no
	 * command.
	 */
	public String getCommand(){
		if(m_commands == null)
            return null;
		return getNextVal(m_commands, 0);
	}

	public String getOraBanner(){
            String command = getCommand();
            String banner = m_commandLine;
            // The command is the first word and equals HI, so the first HI in the line is that
            // prefix and nothing later is touched; e.g. "HI Oracle Database 19c" returns "Oracle
            // Database 19c". Any other command gives null with E_UNEXPECTED.
            if(command != null && (command.compareTo("HI") == 0))
            {
                banner = banner.replaceFirst("HI", "");
                return banner.trim();
            }
            m_hResult = TCErrors.E_UNEXPECTED;
            return null;
	}

	/**
	 * Expects "LI host,sid,port,user,password,connectAs" with the whole list as the second word,
	 * so no field may contain a space or comma; e.g. "LI dbhost,ORCL,1521,scott,pw,0" gives port
	 * 1521 and connectAs 0. Words after the list and fields after the sixth are ignored.
	 */
	public TCJDBCServices getConnection(){
            String command = getCommand();
            if(command != null && (command.compareTo("LI") == 0)) {
                String fields = getNextVal(m_commands, 1);
                if(fields == null)
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDLICOMMAND;
                    return null;
                }
                // split drops trailing empty strings, so "h,s,1521,u,pw," has five elements and
                // fails as a missing connectAs instead of passing an empty one.
                String str[] = fields.split(",");
                // the fifth field, the password, is masked
                if(TCOraAgent.m_debug)
                    TCSynchronizedOutput.display(m_commandLine.replaceFirst("^((?:[^,]*,){4})[^,]*", "$1****"));
                String host = getNextVal(str, 0);
                if(host == null)
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDLICOMMAND;
                    return null;
                }
                String sid = getNextVal(str, 1);
                if(sid == null)
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDLICOMMAND;
                    return null;
                }
                String port = getNextVal(str, 2);
                if(port == null)
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDLICOMMAND;
                    return null;
                }
                String user = getNextVal(str, 3);
                if(user == null)
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDLICOMMAND;
                    return null;
                }
                String passw = getNextVal(str, 4);
                if(passw == null)
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDLICOMMAND;
                    return null;
                }
                String connectAs = getNextVal(str, 5);
                if(connectAs == null)
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDLICOMMAND;
                    return null;
                }
                int nPort;
                int nConnectAs;
                try
                {
                    // NumberFormatException extends IllegalArgumentException, so non-numeric port
                    // or connectAs text lands in the catch; values are parsed as long and then
                    // narrowed to int, which keeps only the low 32 bits.
                    nPort = (int)Long.parseLong(port);
                    nConnectAs = (int)Long.parseLong(connectAs);
                }
                catch(IllegalArgumentException e)
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDLICOMMAND;
                    return null;
                }
                TCJDBCServices jdbc = new TCJDBCServices();
                if(TCOraAgent.m_debug)
                    TCSynchronizedOutput.display("jdbc.init(host, nPort, sid, user, passw, nConnectAs);" + host + "," + nPort + "," + sid + "," + user + "," + "****" + "," + nConnectAs);
                // A nonzero init result is passed on through m_hResult and the new TCJDBCServices
                // is dropped; only a zero result returns it.
                long hResult = jdbc.init(host, nPort, sid, user, passw, nConnectAs);
                if(hResult != 0L)
                {
                    if(TCOraAgent.m_debug)
                        TCSynchronizedOutput.display("hResult = " + hResult);
                    m_hResult = hResult;
                    return null;
                }
                return jdbc;
            }
            m_hResult = TCErrors.E_UNEXPECTED;
            return null;
	}

	/**
	 * RT requests read "RT taskID stepVer stepID", and this takes the third word, e.g. 3 from "RT
	 * 12 3 40". -1 marks an error, but a field that is itself -1 returns the same value.
	 */
	public int getStepVer(){
		int stepVer = 0;
        String command = getCommand();
        if(command != null && (command.compareTo("RT") == 0))
        {
            String _int = getNextVal(m_commands, 2);
            if(_int == null)
            {
                m_hResult = TCErrors.E_ORAGENT_INVALIDRTCOMMANDPARAM;
                return -1;
            }
            try
            {
                stepVer = (int)Long.parseLong(_int);

            }
            catch(IllegalArgumentException e)
            {
                m_hResult = TCErrors.E_ORAGENT_INVALIDRTCOMMANDPARAM;
                return -1;
            }
            return stepVer;
        }
        m_hResult = TCErrors.E_UNEXPECTED;
       return -1;
	}

	/**
	 * Takes the fourth word of an RT request, e.g. 40 from "RT 12 3 40", with the same error codes
	 * and int narrowing as getStepVer.
	 */
	public int getStepID(){
		int stepID = 0;
        String command = getCommand();
        if(command != null && (command.compareTo("RT") == 0))
        {
            String _int = getNextVal(m_commands, 3);
            if(_int == null)
            {
                m_hResult = TCErrors.E_ORAGENT_INVALIDRTCOMMANDPARAM;
                return -1;
            }
            try
            {
                stepID = (int)Long.parseLong(_int);

            }
            catch(IllegalArgumentException e)
            {
                m_hResult = TCErrors.E_ORAGENT_INVALIDRTCOMMANDPARAM;
                return -1;
            }
            return stepID;
        }
        m_hResult = TCErrors.E_UNEXPECTED;
        return -1;
	}

	/**
	 * Takes the second word of an RT request, e.g. 12 from "RT 12 3 40"; the initial -1 is always
	 * either overwritten by the parsed value or returned with an error code.
	 */
	public int getTaskID(){
            int taskID = -1;
            String command = getCommand();
            if(command != null && (command.compareTo("RT") == 0))
            {
                String _int = getNextVal(m_commands, 1);
                if(_int == null)
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDRTCOMMANDPARAM;
                    return -1;
                }
                try
                {
                    taskID = (int)Long.parseLong(_int);
                }
                catch(IllegalArgumentException e)
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDRTCOMMANDPARAM;
                    return -1;
                }
            }
            else
            {
                m_hResult = TCErrors.E_UNEXPECTED;
                return -1;
            }
            return taskID;
            
	}

	// pads the data with '~' up to a multiple of 8 bytes
	private byte[] addPadding(byte[] data){
            // Input whose length is already a multiple of 8, including empty input, is returned as
            // the same array with no padding block added.
            int appendix = data.length % 8;
            if(appendix == 0)
                return data;
            // E.g. 13 bytes give appendix 5 and blocks 2, so the result has 16 bytes and its last
            // three become '~'; the fill index (blocks - 1) * 8 + appendix + i equals data.length
            // + i.
            int blocks = data.length / 8 + 1;
            byte[] retData = new byte[blocks * 8];
            TCUtils.copy(retData, data, 0, 0, data.length);
            for(int i = 0; i < blocks * 8 - data.length; i++)
                retData[(blocks - 1) * 8 + appendix + i] = (byte)'~';
            return retData;
	}

	/**
	 * Handles "PAR name size type encrType sizeOrig". Value lines come from reader up to a line
	 * starting with '.', and are joined, hex-decoded and decrypted with the sent encryption type.
	 * They are then re-encrypted with 3DES, so the result is always marked TOVE_3DES. Non-numeric
	 * size, sizeOrig or encrType text is not caught, so Long.parseLong's NumberFormatException
	 * reaches the caller.
	 */
	public TCOraVariable getOraVariable(BufferedReader reader){
            TCOraVariable var = null;
            String command = getCommand();
            if(command != null && (command.compareTo("PAR") == 0))
            {
                String name = getNextVal(m_commands, 1);
                String sizeString = getNextVal(m_commands, 2);
                String typeString = getNextVal(m_commands, 3);
                String encrTypeString = getNextVal(m_commands, 4);
                String sizeOrigString = getNextVal(m_commands, 5);
                if(TCOraAgent.m_debug)
                {
                    TCSynchronizedOutput.display("TCAgentProtoHandler:getOraVariable m_commands=" + m_commands);
                    TCSynchronizedOutput.display("TCAgentProtoHandler:getOraVariable name=" + name);
                    TCSynchronizedOutput.display("TCAgentProtoHandler:getOraVariable sizeString=" + sizeString);
                    TCSynchronizedOutput.display("TCAgentProtoHandler:getOraVariable typeString=" + typeString);
                    TCSynchronizedOutput.display("TCAgentProtoHandler:getOraVariable sizeOrigString=" + sizeOrigString);
                    TCSynchronizedOutput.display("TCAgentProtoHandler:getOraVariable encrTypeString=" + encrTypeString);
                }
                if(name == null || sizeString == null || typeString == null || encrTypeString == null || sizeOrigString == null) {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDPARCOMMANDPARAM;
                    TCSynchronizedOutput.display("TCAgentProtoHandler:getOraVariable One of the parameters are null");
                    return null;
                }
                long size = Long.parseLong(sizeString);
                long sizeOrig = Long.parseLong(sizeOrigString);
                long encrTypeLong = Long.parseLong(encrTypeString);
                // Encrypted values must declare a size that is a multiple of 8, the DES block
                // size, so 24 passes and 20 is rejected. The size is only checked, since the read
                // below stops at the terminator line rather than after size characters.
                if(size % 8L != 0L && encrTypeLong != TCORAVARIABLEENCRYPTION.TOVE_NONE.toInt())
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDPARAMETERVALUE;
                    TCSynchronizedOutput.display("TCAgentProtoHandler:getOraVariable invalid parameter value encrTypeLong=" + encrTypeLong + " size=" + size);
                    return null;
                }
                TCORAVARIABLETYPE type;
                if(typeString.compareTo("S") == 0)
                    type = TCORAVARIABLETYPE.TOVT_STRING;
                else
                if(typeString.compareTo("B") == 0)
                    type = TCORAVARIABLETYPE.TOVT_BINARY;
                else
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDPARCOMMANDTYPEPARAM;
                    return null;
                }
                byte retData[] = null;
                String strTotal = new String();
                String strValue;
                try {
                    // the value ends with a line starting with '.'
                    while((strValue = reader.readLine()) != null)  {
                        if(strValue.startsWith("."))
                            break;
                        // Lines are joined with no separator, so a hex value wrapped across lines
                        // is read as one string; end of stream without a terminator also ends the
                        // loop.
                        strTotal = strTotal + strValue;
                    }

                }
                catch(IOException e)
                {
                    // go on with the data read so far
                }
                byte[] strDecr = TCdebug.hexString2ByteArray(strTotal);
                TCORAVARIABLEENCRYPTION encr_type = new TCORAVARIABLEENCRYPTION((int)encrTypeLong);

                retData = encryptDecrypt(strDecr, encr_type, Cipher.DECRYPT_MODE);

                byte[] save = retData;
                byte[] saveEnc;
                // Only unencrypted input is padded to 8-byte blocks before 3DES; decrypted input
                // goes through hexString2String and hexString2ByteArray without padding.
                if(encrTypeLong ==  TCORAVARIABLEENCRYPTION.TOVE_NONE.toInt())
                    saveEnc = addPadding(save);
                else
                	saveEnc = TCdebug.hexString2ByteArray(TCdebug.hexString2String(save));
                // A 3DES failure gives null here, which ends the method with null.
                retData = encryptDecrypt(saveEnc, TCORAVARIABLEENCRYPTION.TOVE_3DES, Cipher.ENCRYPT_MODE);
                if(retData == null)
                {
                    return null;
                }
                var = new TCOraVariable();
                var.m_name = name;
                var.m_sizeOrig = (int)sizeOrig;
                var.m_encryption = TCORAVARIABLEENCRYPTION.TOVE_3DES;
                // m_size counts the hex characters of the encrypted bytes, twice their number, so
                // 16 bytes give 32; m_sizeOrig keeps the sent original size narrowed to int.
                var.m_size = retData.length * 2;
                var.m_type = type;
                var.m_encData = retData;
                TCSynchronizedOutput.display("Parameter : " + sizeOrig + " " +var.m_size + " "+ name);
                return var;
            }
            m_hResult = TCErrors.E_UNEXPECTED;
            return null;
	}
        /**
         * Runs the data through TCCrypto with the Oracle parameter key of the
         * given encryption type, 1024 bytes at a time; TOVE_NONE returns it unchanged.
         * @param data data to be processed
         * @param type encryption type
         * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
         * @return the processed data, or null on failure
         */
        public static byte[] encryptDecrypt(byte[] data, TCORAVARIABLEENCRYPTION type, int mode)
        {
            byte[] retData = null;
            // Null data gives null and TOVE_NONE returns the same array. A type other than NONE,
            // DES or 3DES falls through every branch and returns null.
            if(data == null)
                retData = null;
            else 
            if(type.toInt() == TCORAVARIABLEENCRYPTION.TOVE_NONE.toInt())
                retData = data;
            else 
            if(type.toInt() == TCORAVARIABLEENCRYPTION.TOVE_DES.toInt())
            {
                try
                {
                    // Output is gathered in a buffer the size of the input, so each block's result
                    // may be no longer than its input; a longer one makes put throw
                    // BufferOverflowException, caught below as a null result. Failures in this
                    // branch print nothing.
                    ByteBuffer bb = ByteBuffer.allocate(data.length);
                    int length = 0;
                    for(int index = 0; index < data.length; index += length)
                    {
                        length = 1024;
                        byte[] nextBlock = TCUtils.getSubBytesEx(data, index, length);
                        bb.put(TCCrypto.EncryptDecryptDataBlockDES(nextBlock,
                                                TCKeys.getOraParKey(),
                                                mode));
                        // The index advances by nextBlock.length rather than a fixed 1024, so each
                        // step is whatever getSubBytesEx actually returned.
                        length = nextBlock.length; 
                    }
                    retData = bb.array();
                }
                catch(Exception e)
                {
                    retData = null;
                }
            }
            else 
            if(type.toInt() == TCORAVARIABLEENCRYPTION.TOVE_3DES.toInt())
            {
                ByteBuffer bb = ByteBuffer.allocate(data.length);
                try
                {
                    int length = 0;
                    for(int index = 0; index < data.length; index += length)
                    {
                        // Uses the same 1024-byte stepping as the DES branch, with getOraParKey192
                        // instead of getOraParKey; a failure prints the stack trace before
                        // returning null.
                        length = 1024;
                        byte[] nextBlock = TCUtils.getSubBytesEx(data, index, length);
                        bb.put(TCCrypto.EncryptDecryptDataBlock3DES(nextBlock,
                                                TCKeys.getOraParKey192(),
                                                mode));
                        length = nextBlock.length; 
                    }
                    retData = bb.array();
                }
                catch(Exception e)
                {
                    retData = null;
                    e.printStackTrace();
                }
            }
            return retData;
        }

	/**
	 * Consumes one line, which must start with '.'. A null line at end of stream counts as success
	 * (0), any other line gives E_ORAGENT_INVALIDPARAMETERVALUE_NODOT, and an IOException gives
	 * E_ORAGENT_CANNOTREADFILE.
	 */
	private long readEndOfParam(BufferedReader reader){
            long hResult = 0;
            String strValue;
            try {
                strValue = reader.readLine();
                if(strValue != null)
                {
                    if(!strValue.startsWith("."))
                        hResult = TCErrors.E_ORAGENT_INVALIDPARAMETERVALUE_NODOT;
                }
            }
            catch(IOException e)
            {
                hResult = TCErrors.E_ORAGENT_CANNOTREADFILE;
            }
            return hResult;
	}

	/**
	 * Takes the same PAR fields as getOraVariable, but reads exactly size characters and requires
	 * the '.' terminator afterwards. String values are decoded into a TASKVARIABLE named parName,
	 * and the name argument only decides the cache_ rule below. Non-numeric fields propagate as
	 * NumberFormatException.
	 */
	public TASKVARIABLE getTCVariable(BufferedReader reader, String name){
		String command = getCommand();
		if(command == null || (command.compareTo("PAR") != 0))
                {
                    m_hResult = TCErrors.E_UNEXPECTED;
                    return null;
                }
                String parName = getNextVal(m_commands, 1);
                TCSynchronizedOutput.display("TCAgentProtoHandler:getTCVariable name=" + parName);
                String sizeString = getNextVal(m_commands, 2);
                TCSynchronizedOutput.display("TCAgentProtoHandler:getTCVariable sizeString=" + sizeString);
                String typeString = getNextVal(m_commands, 3);
                TCSynchronizedOutput.display("TCAgentProtoHandler:getTCVariable typeString=" + typeString);
                String encrTypeString = getNextVal(m_commands, 4);
                TCSynchronizedOutput.display("TCAgentProtoHandler:getTCVariable encrTypeString=" + encrTypeString);
                String sizeOrigString = getNextVal(m_commands, 5);
                TCSynchronizedOutput.display("TCAgentProtoHandler:getTCVariable sizeOrigString=" + sizeOrigString);
		if(parName == null || sizeString == null || typeString == null || encrTypeString == null || sizeOrigString == null)
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDPARCOMMANDPARAM;
                    return null;
                }
                long size = Long.parseLong(sizeString);
                long sizeOrig = Long.parseLong(sizeOrigString);
                long encrTypeLong = Long.parseLong(encrTypeString);
                TCTASKVARIABLEVALUETYPE type = null;
                if(typeString.compareTo("S") == 0)
                {
                    type = TCTASKVARIABLEVALUETYPE.TVVT_VARIANT;
                }
                else if(typeString.compareTo("B") == 0)
                {
                    type = TCTASKVARIABLEVALUETYPE.TVVT_BINARY;
                }
                else
                {
                    m_hResult = TCErrors.E_ORAGENT_INVALIDPARCOMMANDTYPEPARAM;
                    return null;
                }
		if(size % 8L != 0L && encrTypeLong != TCORAVARIABLEENCRYPTION.TOVE_NONE.toInt())
                {
                    TCSynchronizedOutput.display("TCAgentProtoHandler:getTCVariable size=" + size);
                    m_hResult = TCErrors.E_ORAGENT_INVALIDPARAMETERVALUE;
                    return null;
                }
                // Negative sizes are rejected here even when they pass the multiple-of-8 check
                // above (e.g. -8), as are sizes beyond int range, before anything is read.
                if(size < 0L || size > Integer.MAX_VALUE)
                {
                    TCSynchronizedOutput.display("TCAgentProtoHandler:getTCVariable size=" + size);
                    m_hResult = TCErrors.E_ORAGENT_INVALIDPARAMETERVALUE;
                    return null;
                }
                String strTotal = new String();
                StringBuilder data = new StringBuilder();
                // Characters are counted without line breaks, so a value may be wrapped, and end
                // of stream stops early with fewer characters. E.g. size 4 with the lines "AB",
                // "CD", ".": A, B, C and D are taken, readLine consumes the rest of the CD line,
                // and readEndOfParam then reads ".".
                if(size > 0)
                {
                    try {
                        // read size characters, skipping line breaks
                        do {
                            int c;
                            if((c = reader.read()) == -1) {
                                break;
                            }
                            if(c != '\n' && c != '\r')
                            {
                                if(TCOraAgent.m_debug)
                                    TCSynchronizedOutput.display("TCAgentProtoHandler:getTCVariable  chr=" + c);
                                data.append((char)c);
                            }
                            if(data.length() >= size) {
                                break;
                            }
                        } while(true);
                        // Discards whatever remains on the line holding the last character, so the
                        // terminator is looked for on the following line; extra characters after
                        // the value on that line are dropped without error.
                        reader.readLine();
                        m_hResult = readEndOfParam(reader);
                        if(m_hResult != 0L)
                                return null;
                    }
                    catch(IOException e)
                    {
                        m_hResult = TCErrors.E_ORAGENT_CANNOTREADFILE;
                        return null;
                    }
                    strTotal = data.toString();
                }
                else
                {
                    // A size of 0 expects no value lines, so the very next line must be the '.'
                    // terminator.
                    m_hResult = readEndOfParam(reader);
                    if(m_hResult != 0L)
                        return null;
                    TCSynchronizedOutput.display("Empty valued parameter");
                    strTotal = new String();
                }
                TCSynchronizedOutput.display("TCAgentProtoHandler:getTCVariable strTotal=" + strTotal);
                
                byte[] strDecr = null;
                TCVariant value = null;
                if(strTotal.length() > 0)
                {
                    if(type.toInt() == TCTASKVARIABLEVALUETYPE.TVVT_VARIANT.toInt())
                    {
                        TCORAVARIABLEENCRYPTION encr_type = new TCORAVARIABLEENCRYPTION((int)encrTypeLong);
                        // The hex text is decoded and decrypted with the sent encryption type, and
                        // hexString2String then turns the bytes back into text.
                        strDecr = encryptDecrypt(TCdebug.hexString2ByteArray(strTotal), encr_type, Cipher.DECRYPT_MODE);
                        String newVal = TCdebug.hexString2String(strDecr);
                        // values of "cache_" variables are not hex-encoded a second time
                        if(!name.startsWith("cache_")) 
                        {
                            // Other names get a second hex decode, and new String uses the
                            // platform default charset.
                            byte[] rd2 = TCdebug.hexString2ByteArray(newVal);
                            newVal = new String(rd2);
                        }
                        // The text is cut to sizeOrig characters, or kept whole when shorter, so
                        // "abcdefgh" with sizeOrig 5 gives "abcde"; an empty result becomes an
                        // empty TCVariant.
                        String newVal2 = newVal.substring(0, (int)Math.min(sizeOrig, newVal.length()));
                        if(newVal2.length() > 0)
                        {
                            value = new TCVariant(newVal2);
                        }
                        else value = new TCVariant();
                    }
                    else
                    {
                        // only string values are converted
                        return null;
                    }
                }
                else
                	value = new TCVariant();
                
                
                // Both constructor failures set E_UNEXPECTED and keep the exception message in
                // m_strResult.
                try {
                    return new TASKVARIABLE(parName, type, value);
                    
                } catch (UnsupportedEncodingException e) {
                    m_hResult = TCErrors.E_UNEXPECTED;
                    m_strResult = e.getMessage();
                    return null;
                } catch (TCInvalidParameterException e) {
                    m_strResult = e.getMessage();
                    m_hResult = TCErrors.E_UNEXPECTED;
                    return null;
                }
	}

	/**
	 * Index 0 returns the command, and an index past the last word gives null. init must have
	 * succeeded first, because a null word array is dereferenced.
	 */
	public String getParameter(int nParameter){
		return getNextVal(m_commands, nParameter);
	}

	/**
	 * Returns array[index] when 0 <= index < array.length and null otherwise. An index equal to
	 * the length passes the guard but the loop never reaches it, and a negative index never
	 * matches.
	 */
	private String getNextVal(String[] array, int index){
		int count = 0;
		if(index > array.length)
            return null;
        for(int i = 0; i < array.length; i++)
        {
            if(count == index)
                return array[i];
            count++;
        }
        return null;
    }

}//end TCAgentProtoHandler
