/*
 * Computes MD5 digests: 16 raw bytes of a byte array or of a string's UTF-8 bytes, or those bytes
 * as 32 lower-case hex characters.
 */
package ft.game.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests: raw bytes, or lower-case hex of a UTF-8 string. */
public class MyMD5 {

    public byte[] md5_bytes(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this should never be reached.
            throw new IllegalStateException(e);
        }
    }

    public byte[] md5_bytes(String text) {
        return md5_bytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public String md5(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5_bytes(text)) {
            // Each byte gives exactly two digits: 0x0a gives "0a", and the mask turns the signed
            // byte -1 into "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
