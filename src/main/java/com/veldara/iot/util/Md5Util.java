/*
 * Produces the MD5 digest of a string as 32 lowercase hex characters, and the demo main hashes a
 * UID, username and number joined together.
 */
package com.veldara.iot.util;

import java.security.MessageDigest;

public class Md5Util {

    public final static String DEFAULT_ALGORITHM = "MD5";

    /**
     * 计算md5
     *
     * @param content 内容
     * @return md5值
     */
    public static String encrypt(String content) {
        try {
            MessageDigest md5 = MessageDigest.getInstance(DEFAULT_ALGORITHM);
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across machines.
            md5.update(content.getBytes());
            byte[] m = md5.digest();

            StringBuilder hex = new StringBuilder();
            for (byte b : m) {
                String text = Integer.toHexString(b & 0xFF);
                // Pads each byte to two digits, so 0x05 becomes 05.
                while (text.length() < 2) {
                    text = "0" + text;
                }
                hex.append(text);
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void main(String[] args) {
        String uid = "MT76810C4303316D";
        String username = "admin";
        int rn = 1;

        //tcn1等于UID+username+Rn进行的字符串拼接，再进行md5加密
        String tcn1 = encrypt(new StringBuilder(uid).append(username).append(rn).toString());
        System.out.println(String.format("tcn1 = %s", tcn1));
    }
}
