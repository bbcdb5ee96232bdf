/*
 * Turns the default Bluetooth adapter on or off and reports whether it is on; with no adapter,
 * both methods show a not-found toast and stop.
 */
package com.ant.magicbattery.toggle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.Toast;

import com.ant.magicbattery.R;

public class BluetoothToggle {

    public static void setEnabled(Context context, boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(context, R.string.bluetooth_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        if (enable) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    /**
     * refreshStates calls this on every expand, so a device without Bluetooth shows the toast each
     * time the panel opens, and its switch reads off.
     */
    public static boolean isEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(context, R.string.bluetooth_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
        return adapter.isEnabled();
    }
}
