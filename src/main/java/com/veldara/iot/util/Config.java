/*
 * Holds fixed defaults for credentials, device and server addresses, command names and timeouts,
 * plus two helpers drawing numbers from one shared SecureRandom.
 */
package com.veldara.iot.util;

import java.security.SecureRandom;

public class Config {

    private static final SecureRandom RANDOM = new SecureRandom();

    public final static String DEFAULT_USERNAME = "admin";
    public final static String DEFAULT_PASSWORD = "admin";

    public final static String DEFAULT_UID = "MT76810C4303316D";
    public final static String DEFAULT_DEVICE_IP = "10.0.0.12";
    public final static int DEFAULT_PORT = 3479;

    public final static String SERVER_IP = "203.0.113.10";
    public final static int SERVER_PORT = 80;

    public final static String BROADCAST_IP = "255.255.255.255";

    public final static String QUERY_CMD = "query";
    public final static String LOGIN_CMD = "login";
    public final static String LOGOUT_CMD = "logout";
    public final static String PWM_CMD = "pwm";
    public final static String UART_CMD = "uart";
    public final static String GETUART_CMD = "getUart";
    public final static String MODBUS_CMD = "modbus";

    /**
     * Timeouts are written as seconds times 1000, and the broadcast wait is shorter than the
     * client and socket waits.
     */
    public final static int HTTP_CLIENT_TIMEOUT = 10 * 1000;
    public final static int SOCKET_TIMEOUT = 10 * 1000;
    public static final int BROADCAST_TIMEOUT = 3 * 1000;

    public static int getRn() {
        int min = 0;
        int max = Integer.MAX_VALUE;
        // The nextInt bound is exclusive, so results run from 0 to Integer.MAX_VALUE - 1 and are
        // never negative.
        return min + RANDOM.nextInt(max - min);
    }

    public static long getSeq() {
        long min = 0;
        long max = 9999999999L;
        // nextDouble lies in [0, 1) and is scaled by 10000000000, so the cast gives 0 to
        // 9999999999; for example, 0.25 yields 2500000000.
        return min + (long) (RANDOM.nextDouble() * ((max - min) + 1L));
    }

    public static void main(String[] args) {
        long rn = getRn();
        System.out.println(String.format("rn = %s", rn));

        long seq = getSeq();
        System.out.println(String.format("seq = %s", seq));
    }
}
