/*
 * Holds a list of named byte chunks. Adding under a name that already exists overwrites that chunk
 * in its current position, so each name appears only once and order follows first insertion.
 * attach parses a stream of records, each a 4-byte name, a 4-byte length and the payload, into the
 * list. GetHeader concatenates each chunk's own header bytes into a buffer sized by
 * getTotalLength. Typed getters read int, long, text and encrypted-text payloads, and the
 * encrypted add methods pass the content through TCCrypto first.
 */
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class TCData {
    /**
     * Linear search by exact name that returns the matching chunk or null.
     */
    public TCChunk ChunkExists(String s) {
        for (int loc = 0; loc < m_chunks.size(); loc++) {
            TCChunk chunk = (TCChunk) m_chunks.elementAt(loc);

            if (s.compareTo(chunk.GetId()) == 0)
                return chunk;
        }

        return null;
    }

    long getTotalLength() {
        long total = 0;

        for (int loc = 0; loc < m_chunks.size(); loc++) {
            TCChunk chunk = (TCChunk) m_chunks.elementAt(loc);

            // Each chunk counts its payload length, its name length and 4 more bytes, so a
            // 4-character name with 10 data bytes adds 18.
            total = total + chunk.GetLength() + chunk.GetId().length() + 4;
        }

        return total;
    }

    /**
     * Returns true when an existing chunk was overwritten and false when a new one was appended.
     */
    private boolean internal_add(String name, byte[] content){
        TCChunk chunk = null;

        chunk = ChunkExists(name);

        boolean bAlreadyExists = true;
        if (chunk == null)
        {
            bAlreadyExists = false;
            chunk = new TCChunk();
        }

        chunk.Attach(name, content);

        // an existing chunk is updated in place
        if (!bAlreadyExists)
            m_chunks.add(chunk);

        return bAlreadyExists;
    }

    // returns the data of the chunk
    public byte[] getChunk(String name) {
        TCChunk chunk = null;

        chunk = ChunkExists(name);

        // A missing name gives null here, where the typed getters throw TCChunkNOTFoundException
        // instead.
        return chunk == null ? null : chunk.getData();
    }

    public int getIntChunk(String name)
        throws TCChunkNOTFoundException,
               TCNullParameterException {
        TCChunk chunk = null;
        byte[] data = null;

        chunk = ChunkExists(name);

        if (chunk == null)
            throw new TCChunkNOTFoundException();

        data = chunk.getData();

        // Reads four bytes from offset 0 through bytes2int32 and narrows the result to int.
        return (int) TCUtils.bytes2int32(data, 0);
    }

    public long getLongChunk(String name)
        throws TCChunkNOTFoundException,
               TCNullParameterException {
        TCChunk chunk = null;
        byte[] data = null;

        chunk = ChunkExists(name);

        if (chunk == null)
            throw new TCChunkNOTFoundException();

        data = chunk.getData();

        // Uses the same 32-bit read as getIntChunk but keeps the result as a long.
        return TCUtils.bytes2int32(data, 0);
    }

    public String getTextChunk(String name)
        throws TCChunkNOTFoundException {
        TCChunk chunk = null;
        byte[] data = null;

        chunk = ChunkExists(name);

        if (chunk == null)
            throw new TCChunkNOTFoundException();

        data = chunk.getData();

        // Decodes the bytes with the platform default charset.
        return new String(data);
    }

    public boolean AddChunk(String name, int content) {
        return internal_add(name, TCUtils.int322bytes(content));
    }

    public boolean AddChunk(String name, long content) {
        return internal_add(name, TCUtils.long2bytes(content));
    }

    public boolean AddChunk(String name, byte[] content) {
        return internal_add(name, content);
    }

    public boolean addEncChunk(String name, String content, byte[] secretKey)
            throws InvalidKeyException,
                   NoSuchPaddingException,
                   InvalidAlgorithmParameterException,
                   NoSuchAlgorithmException,
                   IllegalStateException,
                   IllegalBlockSizeException,
                   BadPaddingException,
                   TCNullParameterException {
        // The string bytes are encrypted as they are. Empty content is stored unencrypted, because
        // EncryptDataBlock returns empty input unchanged.
        return internal_add(name, TCCrypto.EncryptDataBlock(content.getBytes(), secretKey));
    }

    public boolean addEncTextChunk(String name, String content, byte[] secretKey)
            throws InvalidKeyException,
                   NoSuchPaddingException,
                   InvalidAlgorithmParameterException,
                   NoSuchAlgorithmException,
                   IllegalStateException,
                   IllegalBlockSizeException,
                   BadPaddingException,
                   TCNullParameterException {
        byte[] bytes = content.getBytes();
        // Appends one extra zero byte before encrypting, so even an empty string produces a
        // non-empty ciphertext.
        byte[] newBuf = new byte[bytes.length + 1];
        TCUtils.copy(newBuf, bytes, 0, 0, bytes.length);
        return internal_add(name, TCCrypto.EncryptDataBlock(newBuf, secretKey));
    }

    public String getEncStringChunk(String name, byte[] secretKey)
            throws TCChunkNOTFoundException,
                   InvalidKeyException,
                   NoSuchPaddingException,
                   InvalidAlgorithmParameterException,
                   NoSuchAlgorithmException,
                   IllegalStateException,
                   IllegalBlockSizeException,
                   BadPaddingException,
                   TCNullParameterException {
        TCChunk chunk = ChunkExists(name);

        if (chunk == null)
            throw new TCChunkNOTFoundException();

        // The stored payload is treated as hex text and turned back into raw bytes before
        // decryption. An empty result makes DecryptDataBlock throw TCNullParameterException.
        byte[] data = TCdebug.hexString2ByteArray(new String(chunk.getData()));
        byte[] decrypt = TCCrypto.DecryptDataBlock(data, secretKey);

        // Drops the final decrypted byte, so the decrypted data must be at least one byte long.
        return new String(decrypt, 0, decrypt.length - 1);
    }

    public boolean AddChunk(String name, String content) {
        return internal_add(name, content.getBytes());
    }

    public int getCount() {
        return m_chunks.size();
    }

    public boolean AddChunk(String name, byte c) {
        byte[] buf = new byte[1];
        buf[0] = c;
        return internal_add(name, buf);
    }

    public void attach(byte[] data)
        throws TCNullParameterException {
        int pos = 0;
        int len = 0;
        int chunkcount = 0;

        // Each pass reads a name, a length and the payload. For example, name ABCD with length 3
        // advances pos by 4+4+3 = 11. The stream has to end on a record boundary, since fewer than
        // four bytes left for a name makes the String constructor throw. A name repeated in the
        // stream replaces the earlier chunk's data.
        while (pos < data.length) {
            String chunkName = null;
            chunkName = new String(data, pos, 4);

            pos += 4;

            len = (int) TCUtils.bytes2int32(data, pos);

            pos +=4;

            byte[] buffer = TCUtils.getSubBytes(data, pos, len);

            // put the chunk we just got into the structure
            internal_add(chunkName, buffer);

            pos += len;

            chunkcount++;
        }
    }

    public byte[] GetHeader()
        throws InterruptedException
    {
        // Chunks are copied back to back in insertion order into a buffer sized by getTotalLength.
        byte[] buffer = new byte[(int)getTotalLength()];

        int loc = 0;

        for (int entrycount=0; entrycount < m_chunks.size(); entrycount++)
        {
            TCChunk chunk = (TCChunk)m_chunks.elementAt(entrycount);

            byte[] chunkBuffer = chunk.GetHeader();

            TCUtils.copy(buffer, chunkBuffer, 0, loc, chunkBuffer.length);

            loc += chunkBuffer.length;
        }

        return buffer;
    }

    public TCData() {
    }

    /**
     * Holds TCChunk objects in insertion order, and a replaced chunk keeps its slot.
     */
    private Vector m_chunks = new Vector();
}
