/*
 * Turns byte arrays into text by AES decryption in CBC mode with PKCS5 padding, using a key built
 * from the int array data. keyToBytes turns each int into a char, and decrypt runs the cipher on
 * the input. Any failure prints the stack trace and returns null, so callers get null instead of
 * an exception.
 */
package com.garvalix.enigma;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EnigmaUtils {
    // Key characters
    private static final int[] data = {};

    // This method decrypts the input bytes using the key "data" and returns them as text
    public static String enigmatization(byte[] input) {
        try {
            byte[] aesKey = keyToBytes(data);
            byte[] decryptedData = decrypt(aesKey, input);
            return new String(decryptedData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // AES decryption
    private static byte[] decrypt(byte[] keyBytes, byte[] encryptedData) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // The IV has the cipher's block size, 16 bytes for AES, and is built here rather than read
        // from the input.
        byte[] iv = new byte[cipher.getBlockSize()];

        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
        return cipher.doFinal(encryptedData);
    }

    // Obtain the key from chars
    private static byte[] keyToBytes(int[] data) {
        // Rounds the length down to whole 16-value blocks: 40 values give 32, and 15 give 0.
        int newLength = (data.length / 16) * 16;

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < newLength; i++) {
            char character = (char) data[i];
            stringBuilder.append(character);
        }
        // getBytes uses the platform default charset, so chars outside ASCII can turn into more
        // than one byte each and change the key length.
        return stringBuilder.toString().getBytes();
    }
}
