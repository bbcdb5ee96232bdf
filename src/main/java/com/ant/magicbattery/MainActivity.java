package com.ant.magicbattery;

import android.app.Activity;
import android.os.Bundle;

import com.cytaza.action.ActionManager;

/**
 * The launcher screen: battery level and memory boost, with the floating touch button shown over
 * the screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BoostView's boost runs through ActionManager, which refuses to run until it is
        // initialised.
        ActionManager.getInstance().init(getApplicationContext());
        setContentView(R.layout.activity_main);
        new AssistiveTouch(getApplicationContext()).loadView();
    }
}
