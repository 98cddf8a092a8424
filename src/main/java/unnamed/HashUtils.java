/*
 * Computes the MD5 of a stream as lowercase hex, reading 1024-byte chunks until end of stream and
 * closing the stream afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    public static String md5Hex (final InputStream input) throws IOException, NoSuchAlgorithmException {
        final byte[] buffer = new byte[1024];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        int numRead;
        do {
            numRead = input.read(buffer);
            if (numRead > 0) {
                digest.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
        input.close();
        byte [] rawDigest = digest.digest();
        String result = "";
        for (int i = 0; i < rawDigest.length; i++)
        {
            // Adding 0x100 and dropping the first digit keeps two digits per byte, e.g. 0x0a
            // becomes "10a" and then "0a".
            result += Integer.toString((rawDigest[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }
}
