/*
 * Turns Wi-Fi on or off and reads whether it is on, both through WifiManager.
 */
package com.ant.magicbattery.toggle;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiToggle {

    /**
     * Any exception, such as a SecurityException when the app lacks the permission, is printed and
     * swallowed, so callers see no failure.
     */
    public static void setEnabled(Context context, boolean enable) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(
                                      Context.WIFI_SERVICE);
            if(enable) {
                wifiManager.setWifiEnabled(true);
            } else {
                wifiManager.setWifiEnabled(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
}
