/*
 * Reads and writes an agent settings file with one "key value" line per field of TCAgentOraConfig.
 * init must run first: it records the file name that read and write need, and makes a ".bak" copy
 * when the copy is missing or older, setting the shared changed flag. read passes each line to
 * process, which decrypts the agent name and password, then sets a fixed polling interval and
 * checks required fields with verify. write encrypts those two values, writes every field to a
 * ".new" file, and moves that file into place through rename.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TCAgentOraConfigServices {

  public String m_filename;

  /**
   * Static, so it is shared by every instance; it is set only by init and read by changed().
   */
  public static boolean m_changed;

  public static boolean changed() {
    return( m_changed );
  }

  /**
   * Copies in 128-char chunks through FileReader and FileWriter, so text passes through the
   * default charset. Any IOException, including a missing source, gives E_ORAGENT_IOEXCEPTION, and
   * try-with-resources closes both streams.
   */
  public long copyFile(String src, String dest) {

    int len;

    char ar[] = new char[128];

    File f1 = new File(src);
    File f2 = new File(dest);

    try (FileWriter out = new FileWriter(f2); FileReader in = new FileReader(f1)) {

      while ((len = in.read(ar)) != -1) {
        out.write(ar, 0, len);
      }

    } catch (IOException e) {
      return TCErrors.E_ORAGENT_IOEXCEPTION;
    }

    return 0L;
  }

  /**
   * Returns 0 in every case, whatever copyFile returns.
   */
  public long init(String filename) {

    String bakName = filename + ".bak";
    m_filename = filename;
    File orig = new File(filename);
    File bak = new File(bakName);

    // back up the file if there is no backup yet or the backup is outdated
    if (bak.exists() == false) {
      copyFile(filename, bakName);
      m_changed = true;
    } else {
      // Example: a backup modified at time 100 and an original at time 200 means the original
      // changed after the last backup, so it is copied again and m_changed becomes true. Equal
      // times count as unchanged.
      if (bak.lastModified() < orig.lastModified()) {
        m_changed = true;
        copyFile(filename, bakName);
      } else {
        // no file has changed continue
        m_changed = false;
      }
    }

    return 0L;
  }

  /**
   * Maps one line to one field by its key prefix. replaceAll treats the key as a regular
   * expression and removes every occurrence before the trim. Numbers go through Long.parseLong and
   * are narrowed to int, so a non-numeric value throws NumberFormatException out of read.
   */
  private long process(String buffer, TCAgentOraConfig cfg) throws InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, TCNullParameterException, TCEntryDataException {

    long rc = 0L;

    if (buffer.startsWith("Agent ID")) {
      // The hex digits after the key become the bytes of a new TCIWENTRYID.
      byte agentId[] = TCdebug.hexString2ByteArray(buffer.replaceAll("Agent ID", "").trim());
      cfg.m_eidAgent = new TCIWENTRYID();
      cfg.m_eidAgent.attach(agentId);
    } else if (buffer.startsWith("TaskCentre Resilience Mode")) {
      cfg.m_ResilienceOn = (int) Long.parseLong(buffer.replaceAll("TaskCentre Resilience Mode", "").trim());
    } else if (buffer.startsWith("Master Server")) {
      cfg.m_MasterSvr = buffer.replaceAll("Master Server", "").trim();
    } else if (buffer.startsWith("Slave Server")) {
      cfg.m_SlaveSvr = buffer.replaceAll("Slave Server", "").trim();
    } else if (buffer.startsWith("TaskCentre Server Address")) {
      cfg.m_tcServer = buffer.replaceAll("TaskCentre Server Address", "").trim();
    } else if (buffer.startsWith("TaskCentre Server Port number")) {
      cfg.m_tcPort = (int) Long.parseLong(buffer.replaceAll("TaskCentre Server Port number", "").trim());
    } else if (buffer.startsWith("TaskCentre Agent name")) {
      // Name and password are stored as hex of encrypted bytes; decrypt gives null for an empty
      // value.
      cfg.m_agentName = decrypt(buffer.replaceAll("TaskCentre Agent name", "").trim());
    } else if (buffer.startsWith("Agent Installation Folder ")) {
      cfg.m_agentFolder = buffer.replaceAll("Agent Installation Folder ", "").trim();
    } else if (buffer.startsWith("TaskCentre Password")) {
      cfg.m_agentPass = decrypt(buffer.replaceAll("TaskCentre Password", "").trim());
    } else if (buffer.startsWith("Agent Listening Port number")) {
      cfg.m_agentPort = (int) Long.parseLong(buffer.replaceAll("Agent Listening Port number", "").trim());
    } else if (buffer.startsWith("Event Log file")) {
      cfg.m_elfName = buffer.replaceAll("Event Log file", "").trim();
    } else if (buffer.startsWith("QS Idle time")) {
      cfg.m_queueIdle = (int) Long.parseLong(buffer.replaceAll("QS Idle time", "").trim());
    } else if (buffer.startsWith("Queuing folder")) {
      cfg.m_queueFolder = buffer.replaceAll("Queuing folder", "").trim();
    } else if (buffer.startsWith("Use queuing when server unavailable")) {
      // Only the exact text "true" sets 1; "True" or any other text sets 0.
      if (buffer.replaceAll("Use queuing when server unavailable", "").trim().compareTo("true") == 0)
        cfg.m_useQueuing = 1;
      else
        cfg.m_useQueuing = 0;
    } else {
      // Any line matching no key, a blank line included, lands here and stops read with this code.
      rc = TCErrors.E_INVALIDARG;
    }

    return rc;
  }

  /**
   * Checks, in order, server address, server port, agent name, agent port and event log file, and
   * returns the first failing code. A port of 0 counts as unset because int fields start at 0.
   */
  private long verify(TCAgentOraConfig cfg) {

    // agent data
    if (cfg.m_tcServer == null)
      return TCErrors.E_ORAGENT_INVALIDSERVERADDRESS;

    if (cfg.m_tcPort == 0)
      return TCErrors.E_ORAGENT_INVALIDSERVERPORT;

    if (cfg.m_agentName == null)
      return TCErrors.E_ORAGENT_INVALIDAGENTNAME;

    if (cfg.m_agentPort == 0)
      return TCErrors.E_ORAGENT_INVALIDAGENTPORT;

    if (cfg.m_elfName == null)
      return TCErrors.E_ORAGENT_INVALIDEVENTLOGFILENAME;

    return 0L;
  }

  /**
   * Fields absent from the file keep whatever values cfg already held.
   */
  public long read(TCAgentOraConfig cfg) throws InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, TCNullParameterException, TCEntryDataException {
    String buffer;
    long rc = 0L;

    if (m_filename == null)
      return TCErrors.E_UNEXPECTED;

    FileReader fr;
    try {
      fr = new FileReader(m_filename);
    } catch (FileNotFoundException e) {
      return TCErrors.E_ORAGENT_INVALIDCONFIGFILE;
    }
    BufferedReader br = new BufferedReader(fr);

    // Ends when readLine returns null at end of file, or at the first line that process rejects.
    while (true) {
      try {
        buffer = br.readLine();
      } catch (IOException e) {
        return TCErrors.E_ORAGENT_CANNOTREADFILE;
      }

      if (buffer == null)
        break;

      rc = process(buffer, cfg);
      if (rc != 0L)
        return rc;
    }

    try {
      fr.close();
      br.close();
    } catch (IOException e) {
      return TCErrors.E_ORAGENT_CANNOTREADFILE;
    }

    // The polling interval is not stored in the file; every successful parse sets it to 20000.
    cfg.m_pollingInterval = 20000;

    rc = verify(cfg);
    if (rc != 0L)
      return rc;

    return 0L;

  }

  /**
   * Encrypts with the comm key and writes the result as hex. Null or empty input gives "", which
   * read later maps back to null through decrypt.
   */
  private String encrypt(String password) throws InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, TCNullParameterException {

    if (password == null || password.length() == 0)
      return "";

    return TCdebug.hexString(TCCrypto.EncryptDataBlock(password.getBytes(), TCKeys.getCommKey()), false);

  }

  /**
   * Reverses encrypt: hex to bytes, decrypt with the same comm key, then bytes to a String in the
   * default charset.
   */
  private String decrypt(String text) throws InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, TCNullParameterException {

    if (text == null || text.length() == 0)
      return null;

    byte datAr[] = TCdebug.hexString2ByteArray(text);
    byte retAr[] = TCCrypto.DecryptDataBlock(datAr, TCKeys.getCommKey());

    return new String(retAr);

  }

  /**
   * Writes to m_filename + ".new" first, so the real file is replaced only after every line is
   * written. On an IOException the partly written ".new" file stays and E_ORAGENT_CANNOTWRITEFILE
   * is returned.
   */
  public long write(TCAgentOraConfig cfg) throws InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, TCNullParameterException {
    long rc = 0L;

    if (m_filename == null)
      return TCErrors.E_UNEXPECTED;

    // open a temp writable filename
    String str = m_filename + ".new";

    FileWriter fw;
    try {
      fw = new FileWriter(str);
    } catch (IOException e) {
      return TCErrors.E_ORAGENT_CANNOTWRITEFILE;
    }
    BufferedWriter bw = new BufferedWriter(fw);

    try {

      bw.write("Agent ID ");
      // m_eidAgent, m_tcServer and m_elfName are written directly, unlike the fields wrapped in
      // Objects.toString, so all three must be non-null here.
      bw.write(TCdebug.hexString(cfg.m_eidAgent.getBytes(), false));
      bw.newLine();
      bw.write("Agent Installation Folder ");
      bw.write(Objects.toString(cfg.m_agentFolder, ""));
      bw.newLine();
      bw.write("TaskCentre Server Address ");
      bw.write(cfg.m_tcServer);
      bw.newLine();
      bw.write("TaskCentre Server Port number ");
      bw.write(Long.toString(cfg.m_tcPort));
      bw.newLine();
      bw.write("TaskCentre Agent name ");
      bw.write(encrypt(cfg.m_agentName));
      bw.newLine();
      bw.write("TaskCentre Password ");
      bw.write(encrypt(cfg.m_agentPass));
      bw.newLine();
      bw.write("Agent Listening Port number ");
      bw.write(Long.toString(cfg.m_agentPort));
      bw.newLine();
      bw.write("Queuing folder ");
      bw.write(Objects.toString(cfg.m_queueFolder, ""));
      bw.newLine();
      bw.write("QS Idle time ");
      bw.write(Long.toString(cfg.m_queueIdle));
      bw.newLine();
      bw.write("Event Log file ");
      bw.write(cfg.m_elfName);
      bw.newLine();
      bw.write("Use queuing when server unavailable ");

      // Writes the text that process compares against, with any nonzero value written as "true".
      if (cfg.m_useQueuing == 0) {
        bw.write("false");
      } else {
        bw.write("true");
      }
      bw.newLine();

      bw.write("TaskCentre Resilience Mode ");
      bw.write(Long.toString(cfg.m_ResilienceOn));
      bw.newLine();

      bw.write("Master Server ");
      bw.write(Objects.toString(cfg.m_MasterSvr, ""));
      bw.newLine();

      bw.write("Slave Server ");
      // The last line gets no line break; readLine still returns it.
      bw.write(Objects.toString(cfg.m_SlaveSvr, ""));

      bw.close();
      fw.close();

    } catch (IOException e) {
      return TCErrors.E_ORAGENT_CANNOTWRITEFILE;
    }

    // Now rename the file!
    rc = rename(str, m_filename);
    if (rc != 0L)
      return rc;

    return 0L;

  }

  /**
   * Relative names are resolved against the working directory. The target is deleted before the
   * rename, so if the rename then fails, only the ".new" file remains. If the target does not
   * exist, delete fails and the rename is never tried.
   */
  private long rename(String oldFile, String newFile) {

    // Both names are resolved against user.dir, and resolve returns an absolute name unchanged.
    Path workingDirectory = Paths.get(System.getProperty("user.dir"));

    File f1 = workingDirectory.resolve(newFile).toFile();
    File f2 = workingDirectory.resolve(oldFile).toFile();

    if (f1.delete() == false)
      return TCErrors.E_ORAGENT_CANNOTDELETE;

    if (!f2.renameTo(f1))
      return TCErrors.E_ORAGENT_CANNOTRENAME;

    return 0L;
  }

}
