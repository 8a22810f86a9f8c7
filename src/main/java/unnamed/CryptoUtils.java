/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode, and moves keys, IVs and ciphertext in and
 * out of single-line Base64 strings. A caller makes a key with generateKey and an IV with
 * generateIv, stores both through encodeKey and encodeBytes, and must give decrypt the same
 * decoded pair that encrypt used.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers for values the app stores in its preferences: keys and IVs are kept as Base64
 * strings, messages are encrypted to Base64 text.
 */
public class CryptoUtils {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static SecretKey generateKey() throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
        // 256 bits gives a 32-byte key, which is 44 Base64 characters once encoded.
        generator.init(256);
        return generator.generateKey();
    }

    public static byte[] generateIv() throws GeneralSecurityException {
        // CBC needs an IV of exactly one 16-byte AES block; an IV of any other length fails in
        // cipher.init.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    public static String encodeKey(SecretKey key) {
        return encodeBytes(key.getEncoded());
    }

    public static SecretKey decodeKey(String encoded) {
        return new SecretKeySpec(decodeBytes(encoded), ALGORITHM);
    }

    public static String encodeBytes(byte[] bytes) {
        // NO_WRAP keeps the output on one line, and decodeBytes reads it back with the same flag.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decodeBytes(String encoded) {
        return Base64.decode(encoded, Base64.NO_WRAP);
    }

    public static String encrypt(SecretKey key, byte[] iv, String message)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        // PKCS5 padding rounds up to whole blocks: a 5-byte message gives 16 bytes, which is 24
        // Base64 characters. The IV is not part of the output.
        return encodeBytes(cipher.doFinal(message.getBytes("UTF-8")));
    }

    public static String decrypt(SecretKey key, byte[] iv, String message)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        // With the right key but a wrong IV, only the first 16 bytes come out wrong; a wrong key
        // usually fails with BadPaddingException.
        return new String(cipher.doFinal(decodeBytes(message)), "UTF-8");
    }
}
