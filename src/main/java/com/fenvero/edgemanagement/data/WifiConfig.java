package com.fenvero.edgemanagement.data;

/**
 * The Wi-Fi settings stored in "smart_pairing".
 */
public class WifiConfig {
    private final String ssid;
    private final String password;
    private final boolean isConnect;
    private final boolean autoPair;

    public WifiConfig(String ssid, String password, boolean isConnect, boolean autoPair) {
        this.ssid = ssid;
        this.password = password;
        this.isConnect = isConnect;
        this.autoPair = autoPair;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAutoPair() {
        return autoPair;
    }
}
