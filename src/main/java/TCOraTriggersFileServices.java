/*
 * Persists trigger definitions in oratriggers.dat, one tab-separated line per trigger, with the
 * password encrypted and hex-encoded. getTriggers refills m_vecTriggers from the file, and
 * putTriggers rewrites the whole file from a given vector. Both use one column order: host, port,
 * SID, trigger, CRC1, CRC2, timestamp in milliseconds, user, password, connect-as. Crypto failures
 * on either side reach the caller as exceptions.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TCOraTriggersFileServices {
	/**
	 * Filled by getTriggers; the same vector is cleared and reused on each later call.
	 */
	Vector m_vecTriggers;
	
	/**
	 * Returns 0 with an empty list when the file does not exist. A line with fewer than ten fields
	 * or a non-numeric number field throws an unchecked exception, which leaves the lines read so
	 * far in the vector.
	 */
	public long getTriggers() throws InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException, BadPaddingException, IllegalBlockSizeException
	{
		String line = null;
		if(m_vecTriggers == null)
			m_vecTriggers = new Vector<TCORAFILETRIGGERS>();
		else
			m_vecTriggers.clear();
		BufferedReader br = null;
		File f = new File("oratriggers.dat");
		try
		{
			br = new BufferedReader(new FileReader(f));
		}
		catch (FileNotFoundException e)
		{
			// no triggers file. return no triggers.
			return 0;
		}
		try {
			while ((line = br.readLine()) != null)
			{
			   // use tab as separator
				String[] data = line.split("\t");        
				// create trigger holder and populate it.
				TCORAFILETRIGGERS ftc= new TCORAFILETRIGGERS(); 
				ftc.HOST = data[0];
				// For example, the line "db1\t4000\tS\tT\t10\t20\t0\tu\t<hex>\t1" gives PORT 4000,
				// CRC1 10, CRC2 20, TIMESTAMP at the epoch and CONNECTAS 1.
				ftc.PORT = (int)Long.parseLong(data[1]);
				ftc.SID = data[2];
				ftc.TRIGGER = data[3];
				ftc.CRC1= Long.parseLong(data[4]);
				ftc.CRC2= Long.parseLong(data[5]);
				ftc.TIMESTAMP = new Date(Long.parseLong(data[6]));
				ftc.USER = data[7];
				ftc.CONNECTAS = (int)Long.parseLong(data[9]);
				byte[] decrypted = TCCrypto.EncryptDecryptDataBlock(TCdebug.hexString2ByteArray(data[8]),
						TCKeys.getLogCredKey(),
						Cipher.DECRYPT_MODE);
				// Bytes become text in the platform default charset, matching PASS.getBytes() in
				// putTriggers.
				ftc.PASS = new String(decrypted);
				m_vecTriggers.add(ftc);
			}
			br.close();
		} catch (IOException e) 
		{
			return TCErrors.E_ORAGENT_CANNOTREADFILE;
		}
		finally
		{
			try
			{
				// A second close after the one above has no effect; this also closes the reader
				// when parsing throws.
				br.close();
			}
			catch (IOException e)
			{
			}
		}
		return 0;
	}

	/**
	 * Overwrites the file rather than appending, and an empty vector leaves an empty file and
	 * returns 0. Each element must be a TCORAFILETRIGGERS with non-null PASS and TIMESTAMP. If
	 * encryption throws midway, the earlier lines stay written and finally still closes the
	 * writer.
	 */
	public long putTriggers(Vector vecTriggers0) 
			throws InvalidKeyException, 
			NoSuchPaddingException, 
			InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, 
			IllegalStateException, 
			BadPaddingException, 
			IllegalBlockSizeException 
	{
		BufferedWriter bw = null;
		
		File f = new File("oratriggers.dat");
		try
		{
			bw = new BufferedWriter(new FileWriter(f));
		}
		catch (IOException e)
		{
			// triggers file cannot be opened for writing.
			return TCErrors.E_ORAGENT_CANNOTCREATEFILE;
		}
		try 
		{
			for (int i=0;i<vecTriggers0.size();i++)
			{
				StringBuffer sbData = new StringBuffer();
				TCORAFILETRIGGERS ftc = (TCORAFILETRIGGERS)vecTriggers0.get(i);
				byte[] en = TCCrypto.EncryptDecryptDataBlock(ftc.PASS.getBytes(),
						TCKeys.getLogCredKey(),
						Cipher.ENCRYPT_MODE);
				String senPas = TCdebug.hexString(en, false);
				// write to buffer
				sbData.append(ftc.HOST); 
				sbData.append("\t");
				sbData.append(ftc.PORT);
				sbData.append("\t");
				sbData.append(ftc.SID);
				sbData.append("\t");
				sbData.append(ftc.TRIGGER);
				sbData.append("\t");
				sbData.append(ftc.CRC1);
				sbData.append("\t");
				sbData.append(ftc.CRC2);
				sbData.append("\t");
				sbData.append(ftc.TIMESTAMP.getTime());
				sbData.append("\t");
				sbData.append(ftc.USER);
				sbData.append("\t");
				sbData.append(senPas);
				sbData.append("\t");
				// Column order must match the indexes read in getTriggers.
				sbData.append(ftc.CONNECTAS);
				// write to file
				bw.write(sbData.toString());
				bw.newLine();
			}
			bw.close();
			return 0;
		} 
		catch (IOException e)
		{
			return TCErrors.E_ORAGENT_CANNOTCREATEFILE;
		}
		finally
		{
			try
			{
				bw.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
