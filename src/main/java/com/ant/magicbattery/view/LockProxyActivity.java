package com.ant.magicbattery.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ant.magicbattery.toggle.DeviceLock;

/**
 * Asks for device admin, locks the screen once it is granted, and finishes either way.
 */
public class LockProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceLock.requestAdmin(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            DeviceLock.lockScreen(this, false);
        }
        finish();
    }
}
