/*
 * XORs each character of a string with one fixed char key, so applying the method twice returns
 * the input and the same call both encodes and decodes.
 */
package app.notes.model;

public class XorStringCipher {
    private static final char KEY = 'c';

    public String xorDecode(final String s) {
        final StringBuilder sb = new StringBuilder(s);
        int keyIndex = 0;
        for (int i = 0, length = s.length(); i < length; i++) {
            if (keyIndex >= 1) {
                keyIndex = 0;
            }
            sb.setCharAt(i, (char) (s.charAt(i) ^ KEY));
            keyIndex++;
        }
        return sb.toString();
    }
}
