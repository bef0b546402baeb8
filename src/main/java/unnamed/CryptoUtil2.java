/*
 * Encrypts a string with AES and returns it as uppercase hex. encrypt first derives a 256-bit key
 * by seeding a SHA1PRNG SecureRandom with keySeed's bytes and feeding it to a KeyGenerator. It
 * then encrypts the source bytes and hex-encodes the result. Any exception along the way is
 * printed, and encrypt returns an empty string.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;

import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil2 {
    /**
     * Seed bytes from which encrypt derives its key on every call.
     */
    public static String keySeed = "YOUR_KEY_SEED";

    public static String encrypt(String src) {
        String result = "";
        try {
            byte[] rawKey = invoke(keySeed.getBytes());
            byte[] enc = aesEncrypt(rawKey, src.getBytes());
            result = toHex(enc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @SuppressLint("TrulyRandom")
    static byte[] invoke(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");

        SecureRandom sr = null;
        // Above API 16 the SHA1PRNG is requested from the "Crypto" provider if one is registered,
        // otherwise from "SUN". If that provider is absent, getInstance throws and encrypt returns
        // "".
        if (android.os.Build.VERSION.SDK_INT > 16)
            sr = SecureRandom.getInstance("SHA1PRNG", Security.getProvider("Crypto") != null ? "Crypto" : "SUN");
        else
            sr = SecureRandom.getInstance("SHA1PRNG");

        sr.setSeed(seed);
        kgen.init(256, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE, and the bare "AES" transformation leaves the mode and padding
     * to the provider's defaults.
     */
    private static byte[] aesEncrypt(byte[] key, byte[] src) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = null;

        cipher = Cipher.getInstance("AES");
        cipher.init(1, skeySpec);
        byte[] encrypted = cipher.doFinal(src);
        return encrypted;
    }

    static final String HEXES = "0123456789ABCDEF";

    /**
     * A null array gives "", and each byte becomes exactly two characters, so the output length is
     * 2 * raw.length.
     */
    public static String toHex(byte[] raw) {
        if (raw == null) {
            return "";
        }
        final StringBuffer hex = new StringBuffer(2 * raw.length);
        for (int i = 0; i < raw.length; i++) {
            appendHexByte(hex, raw[i]);
        }
        return hex.toString();
    }

    private static void appendHexByte(StringBuffer hex, byte b) {
        // The masks undo sign extension: byte -1 gives (b >> 4) & 0x0f = 15 and b & 0x0f = 15,
        // which is "FF".
        hex.append(HEXES.charAt((b >> 4) & 0x0f)).append(HEXES.charAt(b & 0x0f));
    }

}
