/*
 * Derives a device identifier by appending the wlan0 MAC, written in decimal digits, to the
 * ANDROID_ID setting and passing the result through Hasher. MyApplication.appContext must be set
 * before getDeviceId is called. The MAC lookup falls back to a fixed address, so the MAC part
 * always yields some digits.
 */
package com.brirarel.util;

import android.annotation.SuppressLint;
import android.provider.Settings;

import com.brirarel.MyApplication;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DeviceUtils {

    private static HashMap<String, String> cache = new HashMap<>();

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String deviceId = Settings.Secure.getString(MyApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String macId = getWifiMacAddress();
        return Hasher.getInstance().hash(deviceId.concat(macToDecimalString(macId)));
    }

    /**
     * Parses each colon-separated octet as hex and appends its decimal form with no separator. For
     * example, "0A:1B" gives "1027", and the fallback address gives "200000".
     */
    private static String macToDecimalString(String macAddress) {
        List<String> list = Arrays.asList(macAddress.split("\\s*:\\s*"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            BigInteger bi = new BigInteger(list.get(i), 16);
            sb.append(bi.toString());
        }
        return sb.toString();
    }

    public static String getAppVersion() {
        return "2.0";
    }

    /**
     * Returns wlan0's MAC as uppercase colon-separated hex. It is "02:00:00:00:00:00" when wlan0
     * has no hardware address, when there is no wlan0 or when enumeration fails.
     */
    private static String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) break;

                StringBuilder buf = new StringBuilder();
                // %02X writes each byte as two uppercase hex digits, with negative bytes shown
                // unsigned, and adds a colon after each one. The next line drops the trailing
                // colon.
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}
