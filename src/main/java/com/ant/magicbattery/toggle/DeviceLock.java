/*
 * Locks the screen through the device policy manager when this app's LockReceiver is an active
 * device admin; otherwise it can launch LockProxyActivity instead. requestAdmin opens the system
 * screen that asks the user to grant admin rights. The policy manager and admin component are
 * static fields that each call rebuilds before use.
 */
package com.ant.magicbattery.toggle;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ant.magicbattery.LockReceiver;
import com.ant.magicbattery.R;
import com.ant.magicbattery.view.LockProxyActivity;

public class DeviceLock {

    private static DevicePolicyManager policyManager;
    private static ComponentName adminComponent;

    /**
     * With tryProxy false and no admin rights, the call does nothing; FloatWindow passes true.
     */
    public static void lockScreen(Context context, boolean tryProxy) {

        policyManager = (DevicePolicyManager) context
                        .getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, LockReceiver.class);

        boolean admin = policyManager.isAdminActive(adminComponent);
        if (admin) {
            policyManager.lockNow();
        } else if (tryProxy) {
            Intent intent = new Intent(context, LockProxyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void requestAdmin(Activity context) {
        adminComponent = new ComponentName(context, LockReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                adminComponent);
        intent
                .putExtra(
                        DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        context.getString(R.string.float_lock_text));
        // Request code 1 comes back to the given activity's onActivityResult.
        context.startActivityForResult(intent, 1);
    }

}
