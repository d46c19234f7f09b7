/*
 * Wraps JCE ciphers for encrypting data blocks. EncryptDataBlock and DecryptDataBlock both go
 * through EncryptDecryptDataBlock. It hashes the raw key with MD5, stretches the digest to 24
 * bytes with cryptDeriveKey's 0x36 and 0x5c pads, and sets DES parity bits. The result is used as
 * a Triple DES key in CBC mode with PKCS5 padding and a zero IV. The single-DES and Triple-DES
 * helpers instead use the key exactly as given and apply no padding, so their input must be a
 * whole number of 8-byte blocks.
 */
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class TCCrypto {
    /* hash types */
    public static final int HASH_TYPE_MD5  = 1;
    public static final int HASH_TYPE_SHA1 = 2;

    /**
     * Chooses MD5 or SHA-1 by hashtype, and any other value throws NoSuchAlgorithmException.
     */
    private static byte[] calcHash(byte[] buf, int hashtype)
            throws java.security.NoSuchAlgorithmException {
        java.security.MessageDigest md = null;

        if (HASH_TYPE_MD5 == hashtype)
            md = java.security.MessageDigest.getInstance("MD5");
        else if (HASH_TYPE_SHA1 == hashtype)
            md = java.security.MessageDigest.getInstance("SHA-1");
        else
            throw new java.security.NoSuchAlgorithmException();

        md.update(buf);
        return md.digest();
    }

    /**
     * Rewrites each byte in place so that its low bit gives the whole byte an odd number of set
     * bits.
     */
    private static final void addParityBit(byte[] buf) {
        for (int i = 0; i < buf.length; i++)
            buf[i] = (byte) parity(buf[i]);
    }

    private static final int parity(int value) {
        // The old low bit is dropped first. The loop clears one set bit per pass and flips y's low
        // bit each time, and the final XOR inverts the result. For example, 0x02 becomes 0x03 in
        // the loop and returns 0x02, while 0x00 returns 0x01.
        int y = value & 0xFE;
        int bits = y;
        while (bits != 0) {
            bits = bits & (bits - 1);
            y = y ^ 1;
        }
        return y ^ 1;
    }

    /**
     * XORs the digest into the front of two 64-byte pads, hashes both, and takes len bytes from h1
     * and then h2. With MD5 and len 24, bytes 0-15 come from h1 and bytes 16-23 from the first
     * eight bytes of h2. md must be at most 64 bytes and len at most the two hash lengths
     * combined. An unknown hash type returns null.
     */
    private static byte[] cryptDeriveKey(byte[] md, int len, int hashtype) {
        final int BUF_SIZE = 64;

        byte[] key1 = new byte[BUF_SIZE];
        byte[] key2 = new byte[BUF_SIZE];
        Arrays.fill(key1, (byte) 0x36);
        Arrays.fill(key2, (byte) 0x5c);

        for (int i = 0; i < md.length; i++) {
            key1[i] ^= md[i];
            key2[i] ^= md[i];
        }

        byte h1[];
        byte h2[];
        try {
            h1 = calcHash(key1, hashtype);
            h2 = calcHash(key2, hashtype);
        } catch (java.security.NoSuchAlgorithmException e) {
            return null;
        }

        byte[] destkey = new byte[len];
        for (int i = 0; i < len; i++) {
            if (i < h1.length)
                destkey[i] = h1[i];
            else
                destkey[i] = h2[i - h1.length];
        }

        return destkey;
    }

    /**
     * Single DES in CBC mode with an all-zero IV. mode is a Cipher mode constant such as
     * ENCRYPT_MODE or DECRYPT_MODE. The input length must be a multiple of 8, or doFinal throws
     * IllegalBlockSizeException.
     */
    public static byte[] EncryptDecryptDataBlockDES(byte[] input, byte[] key, int mode)
            throws java.security.NoSuchAlgorithmException,
                   javax.crypto.NoSuchPaddingException,
                   java.security.InvalidKeyException,
                   java.lang.IllegalStateException,
                   javax.crypto.IllegalBlockSizeException,
                   javax.crypto.BadPaddingException,
                   java.security.spec.InvalidKeySpecException,
                   java.security.InvalidAlgorithmParameterException {
        byte[] iv = {
                    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

        AlgorithmParameterSpec spec = new IvParameterSpec(iv);
        Cipher c = Cipher.getInstance("DES/CBC/NoPadding");

        Key k = new SecretKeySpec(key, "DES");

        c.init(mode, k, spec);

        return c.doFinal(input);
    }

    /**
     * Works like the DES helper but uses Triple DES, with an IV of eight 0x30 bytes and the key
     * taken as given.
     */
    public static byte[] EncryptDecryptDataBlock3DES(byte[] input, byte[] key, int mode)
            throws java.security.NoSuchAlgorithmException,
                   javax.crypto.NoSuchPaddingException,
                   java.security.InvalidKeyException,
                   java.lang.IllegalStateException,
                   javax.crypto.IllegalBlockSizeException,
                   javax.crypto.BadPaddingException,
                   java.security.spec.InvalidKeySpecException,
                   java.security.InvalidAlgorithmParameterException {
        byte[] iv = {
                    (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30,
                    (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30};

        AlgorithmParameterSpec spec = new IvParameterSpec(iv);
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");

        Key k = new SecretKeySpec(key, "DESede");

        c.init(mode, k, spec);

        return c.doFinal(input);
    }

    public static byte[] EncryptDecryptDataBlock(byte[] input, byte[] key, int mode)
            throws javax.crypto.NoSuchPaddingException,
                   java.security.InvalidKeyException,
                   java.security.InvalidAlgorithmParameterException,
                   java.security.NoSuchAlgorithmException,
                   java.lang.IllegalStateException,
                   javax.crypto.BadPaddingException,
                   javax.crypto.IllegalBlockSizeException {
        byte[] iv = null;
        final int HASH_TYPE = HASH_TYPE_MD5;
        final int KEYLEN = 24;

        // raw key into md5
        byte[] keyBuf = calcHash(key, HASH_TYPE);

        // key derivation
        byte[] derivedKey = cryptDeriveKey(keyBuf, KEYLEN, HASH_TYPE);

        // A second pass gives the same bytes as the first, because each low bit is recomputed from
        // the upper seven bits alone.
        addParityBit(derivedKey);
        addParityBit(derivedKey);

        byte[] derivedKeySwapped = new byte[derivedKey.length];
        for (int i = 0; i < derivedKey.length; i++)
            derivedKeySwapped[i] = derivedKey[derivedKey.length - 1 - i];

        // swapped key to md5 again
        keyBuf= calcHash(derivedKeySwapped, HASH_TYPE);

        // use 24 of its material
        Key k = new SecretKeySpec(derivedKey, 0, KEYLEN, "DESede");
        // With PKCS5 padding, encryption accepts input of any length. On decryption the input must
        // be whole 8-byte blocks that end in valid padding, otherwise doFinal throws.
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        iv = new byte[8];
        Arrays.fill(iv, (byte) 0x00);
        AlgorithmParameterSpec spec = new IvParameterSpec(iv);

        c.init(mode, k, spec);

        return c.doFinal(input);
    }

    public static byte[] EncryptDataBlock(byte[] input, byte[] key)
            throws java.security.InvalidKeyException,
                   javax.crypto.NoSuchPaddingException,
                   java.security.InvalidAlgorithmParameterException,
                   java.security.NoSuchAlgorithmException,
                   java.lang.IllegalStateException,
                   javax.crypto.IllegalBlockSizeException,
                   javax.crypto.BadPaddingException,
                   TCNullParameterException {
        // Null or empty input is returned unchanged, without encrypting.
        if (null == input || 0 == input.length)
            return input;

        return EncryptDecryptDataBlock(input, key, Cipher.ENCRYPT_MODE);
    }

    public static byte[] DecryptDataBlock(byte[] input, byte[] key)
            throws java.security.InvalidKeyException,
                   javax.crypto.NoSuchPaddingException,
                   java.security.InvalidAlgorithmParameterException,
                   java.security.NoSuchAlgorithmException,
                   java.lang.IllegalStateException,
                   javax.crypto.IllegalBlockSizeException,
                   javax.crypto.BadPaddingException,
                   TCNullParameterException {
        // Unlike encryption, empty or null input is an error here.
        if (null == input || 0 == input.length) {
            throw new TCNullParameterException();
        }

        return EncryptDecryptDataBlock(input, key, Cipher.DECRYPT_MODE);
    }
}
