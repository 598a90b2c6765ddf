/*
 * Data for one module. It is Serializable so it can travel in Intent extras and message Bundles,
 * as DeviceListActivity uses it.
 */
package com.example.tcpdemo.smartlink;

import java.io.Serializable;

/**
 * 搜索到的模块：名称、IP、版本和MAC
 */
public class DeviceInfoCache implements Serializable {
    private String name;
    private String ip;
    private String verType;
    /**
     * The MAC identifies a module; DeviceListActivity matches search answers on it.
     */
    private String mac;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setVerType(String verType) {
        this.verType = verType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
