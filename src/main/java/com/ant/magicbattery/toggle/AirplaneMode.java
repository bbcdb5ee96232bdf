/*
 * Opens the system airplane-mode settings screen and reads whether airplane mode is on; nothing
 * here changes the mode.
 */
package com.ant.magicbattery.toggle;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AirplaneMode {
    
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A missing setting reads as 0, which counts as off.
     */
    public static boolean isEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }
}
