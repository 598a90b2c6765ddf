/*
 * Immutable value for one saved command, which CommandInfoDao writes to and reads from the
 * commands table.
 */
package com.example.tcpdemo;

/**
 * 一条保存的指令：id、名称、设备MAC和十六进制数据
 */
public class CommandInfoCache {
    /**
     * The table's _id, or -1 for a command not yet stored.
     */
    private int id;
    private String name;
    private String mac;
    private String data;

    public CommandInfoCache(int id, String name, String mac, String data) {
        this.id = id;
        this.name = name;
        this.mac = mac;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getData() {
        return data;
    }
}
