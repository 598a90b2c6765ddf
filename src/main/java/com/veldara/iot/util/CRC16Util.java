/*
 * Computes the Modbus CRC-16 (start 0xFFFF, reflected polynomial 0xA001) over byte values held in
 * ints, returning 0 to 0xFFFF with no byte swap.
 */
package com.veldara.iot.util;

public class CRC16Util {

    public static int checkSum(int[] data) {
        int crcResult = 0xffff;
        for (int i = 0; i < data.length; i++) {
            // Only the low 8 bits of each element count, so negative or oversized ints act as
            // bytes.
            crcResult = crcResult ^ (data[i] & 0xff);

            for (int j = 0; j < 8; j++) {
                if ((crcResult & 0x01) != 0) {
                    crcResult = (crcResult >> 1) ^ 0xa001;
                } else {
                    crcResult = crcResult >> 1;
                }
            }
        }
        return crcResult;
    }

    public static void main(String[] args) {
        int[] data = {0x05, 0x03, 0xF0, 0x4C, 0x00, 0x02};
        int crcResult = checkSum(data);
        System.out.println(String.format("crcResult = %s", crcResult));
    }
}
