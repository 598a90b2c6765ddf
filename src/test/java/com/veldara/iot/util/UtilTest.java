/*
 * Checks the utility classes against known answers: a Modbus CRC-16, hex conversion both ways
 * including null, empty and odd-length input, MD5 hex digests, and the ranges of Config's random
 * numbers.
 */
package com.veldara.iot.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 8: the utility calls.
 */
public class UtilTest {
    @Test
    public void crc16IsTheModbusCrcOfAFrame() {
        // Modbus "read one holding register at 0 from slave 1": its CRC goes out as 84 0A.
        assertEquals(0x0A84, CRC16Util.checkSum(new int[]{0x01, 0x03, 0x00, 0x00, 0x00, 0x01}));
        // Empty input leaves the CRC at its initial value 0xFFFF.
        assertEquals(0xFFFF, CRC16Util.checkSum(new int[0]));
    }

    @Test
    public void hexRoundTripsAndHandlesNullEmptyAndOddInput() {
        byte[] bytes = {(byte) 0xaa, 0x01, 0x0a, 0x00, (byte) 0xff, (byte) 0xbb};
        assertEquals("aa010a00ffbb", HexUtil.byteArrayToHex(bytes));
        assertArrayEquals(bytes, HexUtil.hexToByteArray("AA010A00FFBB"));
        assertNull(HexUtil.hexToByteArray(null));
        assertNull(HexUtil.hexToByteArray(""));
        assertNull(HexUtil.byteArrayToHex(null));
        assertNull(HexUtil.byteArrayToHex(new byte[0]));
        // Odd-length input drops the trailing nibble: "abc" gives the single byte 0xab.
        assertArrayEquals(new byte[]{(byte) 0xab}, HexUtil.hexToByteArray("abc"));
    }

    @Test
    public void md5IsTheHexDigest() {
        // The standard MD5 digests of "abc" and of the empty string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.encrypt("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.encrypt(""));
    }

    @Test
    public void randomNumbersStayInTheirRanges() {
        // 10000 draws check that getRn stays within 0..Integer.MAX_VALUE - 1 and getSeq within ten
        // decimal digits.
        for (int i = 0; i < 10000; i++) {
            int rn = Config.getRn();
            long seq = Config.getSeq();
            assertTrue(rn >= 0 && rn < Integer.MAX_VALUE);
            assertTrue(seq >= 0 && seq <= 9999999999L);
        }
    }
}
