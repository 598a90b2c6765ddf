/*
 * Callback that a one-key setup screen implements to show the AT commands it sent and received.
 */
package com.example.tcpdemo;

/**
 * 一键配置界面回调：显示发送和接收的AT指令
 */
public interface IAkeyConfigView {
    void setSendText(String sendText);

    void setAcceptText(String acceptText);
}
