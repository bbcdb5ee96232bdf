package com.ant.magicbattery;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device-admin receiver whose force-lock policy lets DeviceLock lock the screen.
 */
public class LockReceiver extends DeviceAdminReceiver {
}
