/*
 * Builds AES key objects from Base64 text or raw bytes, and generates random key material of a
 * standard AES length. keyFromBase64 decodes its input and then delegates to keyFromBytes.
 * generateKeyBytes validates the bit size before filling a buffer from SecureRandom.
 */
package jp.co.valvilio.reward.rewardsdk.util;

import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

import jp.co.valvilio.reward.rewardsdk.exception.CryptoException;

public class AesKeys {

    public static Key keyFromBase64(String base64Key) {
        final byte[] decodedKeyBytes = Base64.decode(base64Key, Base64.DEFAULT);
        return keyFromBytes(decodedKeyBytes);
    }

    public static Key keyFromBytes(byte[] decodedKeyBytes) {
        // SecretKeySpec only wraps the bytes and does not check their length, so a key of the
        // wrong length fails later, when the cipher uses it.
        return new SecretKeySpec(decodedKeyBytes, "AES");
    }

    public static byte[] generateKeyBytes(int bitSize) throws CryptoException {
        final byte[] aesKeyBytes = new byte[bitSizeToBytes(bitSize)];
        final SecureRandom random = new SecureRandom();
        random.nextBytes(aesKeyBytes);

        return aesKeyBytes;
    }

    /**
     * Accepts only 128, 192 and 256, each mapped to bits divided by 8 (for example, 256 becomes
     * 32). Any other size throws CryptoException before any bytes are generated.
     */
    private static int bitSizeToBytes(int bitSize) throws CryptoException {
        int bytesSize;
        switch(bitSize) {
            case 128:
                bytesSize = 16;
                break;
            case 192:
                bytesSize = 24;
                break;
            case 256:
                bytesSize = 32;
                break;
            default:
                throw new CryptoException("Bit size is wrong");
        }

        return bytesSize;
    }
}
