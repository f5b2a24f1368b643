/*
 * Triple-DES in ECB mode with PKCS5 padding, using one fixed key string. encrypt produces Base64
 * ciphertext for request bodies, and decrypt turns Base64 ciphertext back into text, for server
 * replies and stored endpoints. Both directions build the key the same way through toKeyBytes, so
 * any change to the key or to toKeyBytes must keep them in step, or every exchange fails.
 */
package com.synodex.sdk.config;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class CipherUtil {
    private static int trailerByte = 85;

    /**
     * Any failure is swallowed and returns an empty string, so callers cannot tell failure from
     * empty plaintext. Failures include bad Base64, a wrong key and bad padding.
     */
    public static String decrypt(String val) {
        String result = "";

        try {
            String key = "7rsVXn4HDoNjNEWfBZL1sHSxWDOpkNlUvtynFRnaks3T5M036uYwTWarHEgpnfy8cFWjPDuliqAhqlwUfY8T1z9xMvIO37N";
            byte[] encryptedData = Base64Util.decode(val);
            byte[] keyBytes = CipherUtil.toKeyBytes(key);
            DESedeKeySpec deSedeKeySpec = new DESedeKeySpec(keyBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey secretKey = keyFactory.generateSecret(deSedeKeySpec);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decryptedData = cipher.doFinal(encryptedData);
            result = new String(decryptedData, "UTF-8");
        } catch (Exception ignored) {
        }

        return result;
    }
    public static String encrypt(String plainText) throws Exception {
        String key = "7rsVXn4HDoNjNEWfBZL1sHSxWDOpkNlUvtynFRnaks3T5M036uYwTWarHEgpnfy8cFWjPDuliqAhqlwUfY8T1z9xMvIO37N";
        byte[] keyBytes = toKeyBytes(key);
        DESedeKeySpec deSedeKeySpec = new DESedeKeySpec(keyBytes);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey secretKey = secretKeyFactory.generateSecret(deSedeKeySpec);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encryptedData = cipher.doFinal(plainText.getBytes("UTF-8"));
        String result = Base64Util.encode(encryptedData);
        // Removes the line breaks the Base64 encoder may insert, so the request body is one line.
        return result.replaceAll("\r", "").replaceAll("\n", "");
    }

    /**
     * Returns the UTF-8 bytes of keyStr followed by one trailer byte. DESedeKeySpec reads only the
     * first 24 bytes, so the trailer matters only when keyStr is shorter than 24 bytes. A blank
     * key gives a single byte, which DESedeKeySpec rejects with InvalidKeyException.
     */
    public static byte[] toKeyBytes(String keyStr) {
        ByteArrayOutputStream tos = new ByteArrayOutputStream();
        try {
            if (!SdkUtils.isBlank(keyStr)) {
                tos.write(keyStr.getBytes("UTF-8"));
            }
            tos.write(CipherUtil.trailerByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tos.toByteArray();
    }
}
