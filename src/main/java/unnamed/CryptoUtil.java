package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Both sides of the app's encryption of server data: encrypt is CryptoUtil2's, and decrypt reads
 * what it wrote (AES with the key derived from the same seed, hex encoded).
 */
public class CryptoUtil extends CryptoUtil2 {

    /**
     * Returns "" when the text is not hex or does not decrypt with the key.
     */
    public static String decrypt(String hex) {
        String result = "";
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(invoke(keySeed.getBytes()), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(2, skeySpec);
            result = new String(cipher.doFinal(fromHex(hex)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] fromHex(String hex) {
        byte[] raw = new byte[hex.length() / 2];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return raw;
    }
}
