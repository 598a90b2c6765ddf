/*
 * Converts a hex string to bytes by delegating to HexUtil.hexToByteArray.
 */
package com.example.tcpdemo.socket;

import com.veldara.iot.util.HexUtil;

public class XlinkUtils {
    public static byte[] hexStringToBytes(String hexString) {
        return HexUtil.hexToByteArray(hexString);
    }
}
