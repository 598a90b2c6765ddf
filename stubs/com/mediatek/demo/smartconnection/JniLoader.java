package com.mediatek.demo.smartconnection;

/**
 * STAND-IN: MediaTek's native Elian smart-connection library can't be had here, so this class
 * only stands in for it, with the calls SmartLinkActivity makes. It sends nothing. Each call
 * returns 0 when the calls come in order (Init, then Start, then Stop) and -1 out of order.
 */
public class JniLoader {
    private static final int IDLE = 0, READY = 1, SENDING = 2;
    private int state = IDLE;

    public static int LoadLib() {
        return 0;
    }

    public int InitSmartConnection(String key, String target, int v1, int v4, int v5) {
        if (state == SENDING) {
            return -1;
        }
        state = READY;
        return 0;
    }

    public int SetSendInterval(float v1v4Interval, float v5Interval) {
        return state == READY ? 0 : -1;
    }

    public int StartSmartConnection(String ssid, String password, String custom) {
        if (state != READY) {
            return -1;
        }
        state = SENDING;
        return 0;
    }

    public int StopSmartConnection() {
        if (state != SENDING) {
            return -1;
        }
        state = IDLE;
        return 0;
    }
}
