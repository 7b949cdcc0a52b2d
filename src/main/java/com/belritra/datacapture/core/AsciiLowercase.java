package com.belritra.datacapture.core;

final class AsciiLowercase {
    /**
     * INTERNAL ONLY.
     * <p>
     * Returns the string with all ascii upper case characters changed to lower case.
     * <p>
     * NB: this is different than {@link String#toLowerCase} because it ignores the default locale
     * and it ignores non ascii characters.
     *
     * @param str the string to convert to lowercase.
     * @return the string str with lowercase characters.
     */
    public static String toLowerCase(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            // The copy is made only at the first uppercase letter; strings without any are
            // returned as the same instance.
            if (c >= 'A' && c <= 'Z') {
                char[] chars = str.toCharArray();
                for (; i < length; i++) {
                    c = chars[i];
                    if (c >= 'A' && c <= 'Z') {
                        // change char to lower case
                        chars[i] = (char) (c ^ 0x20);
                    }
                }
                return String.valueOf(chars);
            }
        }

        return str;
    }
}
