/*
 * Turns a hex string into text, one char for each pair of digits.
 */
package com.example.smartlink_android.helper;

public class NetworkUtils {
    /**
     * 每两位十六进制转成一个字符，例如 "4142" 得到 "AB"
     */
    public static String convertHexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        // An odd last digit is skipped, so "414" gives "A"; a pair that is not hex throws
        // NumberFormatException.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }
}
