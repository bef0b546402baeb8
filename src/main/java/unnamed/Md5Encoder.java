/*
 * Returns the MD5 digest of a string as lowercase hex, two characters per byte, or null if the MD5
 * algorithm is unavailable.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Encoder {
    public static String MD5Encode(String p) {
        String result = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes in that
            // encoding.
            byte[] bs = digest.digest(p.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte b : bs) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append(0);
                }
                sb.append(hex);
            }

            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }
}
