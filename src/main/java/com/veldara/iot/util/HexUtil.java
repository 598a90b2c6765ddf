/*
 * Converts between hex strings and byte arrays at two characters per byte, and both directions
 * return null for null or empty input.
 */
package com.veldara.iot.util;

public class HexUtil {
    /**
     * @param hexString 十六进制字符串
     * @return 字节数组, 空输入返回 null
     */
    public static byte[] hexToByteArray(String hexString) {
        byte[] ret = null;

        if (null != hexString) {
            if (0 != hexString.length()) {
                // Because length / 2 rounds down, an odd-length string loses its last character,
                // and a non-hex pair throws NumberFormatException.
                ret = new byte[hexString.length() / 2];

                for (int i = 0; i < ret.length; i++) {
                    ret[i] = (byte) Integer.parseInt(hexString.substring(i * 2, (i * 2) + 2), 16);
                }
            }
        }

        return ret;
    }

    /**
     * @param bs 字节数组
     * @return 字符串, 空输入返回 null
     */
    public static String byteArrayToHex(byte[] bs) {
        String ret = null;

        if (null != bs) {
            if (0 != bs.length) {
                StringBuffer stringBuffer = new StringBuffer(bs.length * 2);

                for (int i = 0; i < bs.length; i++) {
                    // Prefixing 0 and keeping the last two characters pads single digits, so 0x0A
                    // becomes 0a, and output is lowercase.
                    String temp = "0" + Integer.toHexString(bs[i] & 0xFF);

                    stringBuffer.append(temp.substring(temp.length() - 2));
                }
                ret = stringBuffer.toString();
            }
        }
        return ret;
    }
}
