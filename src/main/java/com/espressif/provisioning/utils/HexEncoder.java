/*
 * Converts byte arrays to and from lowercase hex text, two digits per byte, and XORs two arrays
 * into one as long as the longer, reusing the shorter from its start as needed.
 */
package com.espressif.provisioning.utils;

public class HexEncoder {

    public static String byteArrayToHexString(byte[] b) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking after the shift drops sign-extended bits, so byte -1 yields "ff", not a
            // negative digit.
            result.append(Character.forDigit((b[i] >> 4) & 0xF, 16));
            result.append(Character.forDigit((b[i] & 0xF), 16));
        }
        return result.toString();
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // An odd-length string makes charAt(i + 1) throw on the last pair.
            data[(i / 2)] = ((byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16)));
        }
        return data;
    }

    public static byte[] xor(byte[] input, byte[] secret) {
        int max_size = Math.max(input.length, secret.length);
        byte[] output = new byte[max_size];
        for (int i = 0; i < max_size; i++) {
            output[i] = (byte) (input[i % input.length] ^ secret[i %
                    secret.length]);
        }
        return output;
    }
}
