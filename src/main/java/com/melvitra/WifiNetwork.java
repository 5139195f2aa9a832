/*
 * Immutable holder for one listed network: the constructor stores its eight arguments as they come
 * and each getter hands one back, with no checks, so null texts and any int values pass through
 * unchanged.
 */
package com.melvitra;

/**
 * One scan result as MedidorGeneral lists it: frequency and channel are kept as the texts shown.
 */
public class WifiNetwork {
    private final String ssid;
    private final String macAddress;
    private final String nameAndMac;
    private final String frequency;
    private final String channel;
    private final String security;
    /**
     * The two ints are not tied together here: percentage is kept as given and is never derived
     * from rssi.
     */
    private final int rssi;
    private final int percentage;

    /**
     * Several neighbouring parameters share a type, so swapping frequency and channel, or rssi and
     * percentage, still compiles.
     */
    public WifiNetwork(String ssid, String macAddress, String nameAndMac, String frequency, String channel,
                       String security, int rssi, int percentage) {
        this.ssid = ssid;
        this.macAddress = macAddress;
        this.nameAndMac = nameAndMac;
        this.frequency = frequency;
        this.channel = channel;
        this.security = security;
        this.rssi = rssi;
        this.percentage = percentage;
    }

    public String getSsid() {
        return ssid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNameAndMac() {
        return nameAndMac;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getChannel() {
        return channel;
    }

    public String getSecurity() {
        return security;
    }

    public int getRssi() {
        return rssi;
    }

    public int getPercentage() {
        return percentage;
    }
}
