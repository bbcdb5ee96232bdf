/*
 * Reads and sets mobile data through TelephonyManager. When a change is refused or doesn't take
 * effect, it opens a settings screen for the user.
 */
package com.ant.magicbattery.toggle;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.security.Logger;

public class MobileDataToggle {

    public static boolean isEnabled(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        return telephonyManager.isDataEnabled();
    }

    /**
     * Returns true when the platform took the change; when it refuses, the mobile-data settings
     * screen is opened instead and false is returned.
     */
    public static boolean setEnabled(Context context, boolean enable) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            telephonyManager.setDataEnabled(enable);
            // Reads the state back instead of trusting the call, so a change that silently had no
            // effect also falls through to the settings screen.
            if (isEnabled(context) == enable) {
                return true;
            }
        } catch (SecurityException e) {
            // A refusal is logged and then handled like a change that didn't apply.
            Logger.error("mobile data change refused");
        }
        // The fallback opens the data-roaming settings screen.
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }
}
