/*
 * Public fields only, with the SSID kept both as raw bytes and as a string.
 */
package com.talleto.p2p.entity;

/**
 * 设备扫描到的Wi-Fi热点（IO命令833）
 */
public class WifiInfo {
    public byte[] oldSSID;
    public String ssid;
    public byte mode;
    public byte enctype;//1:加密
    public byte signal;//0-100
    public byte status;
}
