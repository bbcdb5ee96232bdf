/*
 * Shows a full-screen overlay holding a quick-settings panel that grows out of the AssistiveTouch
 * bubble and shrinks back into it. createView inflates the layout, sizes the panel from the screen
 * width, computes the pivot used by the animations and registers a Wi-Fi receiver that remove
 * unregisters. expand needs that view: it syncs the switches with system state, hides the bubble
 * and reveals the panel. collapse hides the overlay and shows the bubble again, either at once or
 * after an animation. Switch and button listeners call the toggle helpers, report an event key to
 * EventTracker and often collapse the panel.
 */
package com.ant.magicbattery;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.security.DisplayUtil;
import com.android.security.Logger;
import com.ant.magicbattery.toggle.AirplaneMode;
import com.ant.magicbattery.toggle.AnimatorFactory;
import com.ant.magicbattery.toggle.BluetoothToggle;
import com.ant.magicbattery.toggle.DeviceLock;
import com.ant.magicbattery.toggle.FlashlightToggle;
import com.ant.magicbattery.toggle.GpsToggle;
import com.ant.magicbattery.toggle.MobileDataToggle;
import com.ant.magicbattery.toggle.WifiToggle;
import com.ant.magicbattery.view.FloatingWindow;
import com.ant.magicbattery.view.SwitchButton;

import java.lang.reflect.Field;

public class FloatWindow extends FloatingWindow {

    private View rootView;
    /**
     * Panel width in pixels, set in createView as the screen width minus float_padding on each
     * side; bubbleSize divided by it gives the animation start scale.
     */
    private float panelWidth;
    /**
     * Screen centre, with the status bar height taken off the height; the translation animations
     * move the panel by the bubble centre's offset from this point.
     */
    private float pivotX;
    private float pivotY;
    /**
     * Bubble window width, read once in the constructor; it stands for the bubble's size and,
     * halved, for the offset from its x or y to its centre.
     */
    private float bubbleSize;
    private AssistiveTouch touchButton;

    private View panel;
    private SwitchButton flightSwitch;
    private SwitchButton wifiSwitch;
    private SwitchButton mobileSwitch;
    private SwitchButton flashlightSwitch;
    private SwitchButton bluetoothSwitch;
    private SwitchButton gpsSwitch;
    
    /**
     * bubbleSize is copied from the button's window params here and never re-read, so those params
     * should already hold their final width.
     */
    public FloatWindow(Context context, AssistiveTouch touchButton) {
        super(context);
        this.touchButton = touchButton;
        this.bubbleSize = touchButton.getWindowParams().width;
    }

    private void updateWifiName() {
        WifiManager wifiManager = (WifiManager) this.getContext()
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifiManager.getConnectionInfo();

        // A negative network id means no network is joined; the label is then left as it was, and
        // refreshStates restores the default text when Wi-Fi is off.
        if (info != null && info.getNetworkId() >= 0) {
            String name = info.getSSID();
            // getSSID wraps UTF-8 names in double quotes, which are removed for display.
            name = name.replace("\"", "");
            wifiSwitch.setText(name);
        }
    }

    /**
     * Serves the home and lock buttons; after either action, and for any other id, the panel
     * collapses at once without animation. Locking passes tryProxy true, so without admin rights
     * DeviceLock starts its proxy activity instead.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_lockscreen:
                    DeviceLock.lockScreen(getContext(), true);
                    EventTracker.trackEvent("Bg");
                    break;
                case R.id.button_homescreen:
                    goHome();
                    EventTracker.trackEvent("Bh");
                    break;
            }
            collapse(false);
        }
    };

    /**
     * One listener serves all six switches and dispatches on view id; each case sends its event
     * key with "1" for checked and "0" for unchecked.
     */
    private SwitchButton.OnCheckedChangeListener switchListener = new SwitchButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            switch (view.getId()) {
                // Airplane mode and GPS are not set from here: both open their system settings
                // screen and collapse the overlay, whatever isChecked says.
                case R.id.button_flight:
                    AirplaneMode.openSettings(getContext());
                    collapse(false);
                    EventTracker.trackEventValue("Ba", isChecked ? "1" : "0");
                    break;
                case R.id.button_wifi:
                    WifiToggle.setEnabled(getContext(), isChecked);
                    EventTracker.trackEventValue("Bb", isChecked? "1":"0");
                    break;
                case R.id.button_mobilenet:
                    // The panel collapses only when MobileDataToggle.setEnabled returns false.
                    if (!MobileDataToggle.setEnabled(getContext(), isChecked)) {
                        collapse(false);
                    }
                    EventTracker.trackEventValue("Bc", isChecked? "1":"0");
                    break;
                case R.id.button_flashlight:
                    // The switch is set back to what setTorch returned, so a camera that fails to
                    // open leaves it unchecked, and turning the torch off always reports false.
                    flashlightSwitch.setCheckedValue(FlashlightToggle.setTorch(isChecked));
                    EventTracker.trackEventValue("Bd", isChecked? "1":"0");
                    break;
                case R.id.button_bluetooth:
                    BluetoothToggle.setEnabled(getContext(), isChecked);
                    EventTracker.trackEventValue("Be", isChecked? "1":"0");
                    break;
                case R.id.button_gps:
                    GpsToggle.openSettings(getContext());
                    collapse(false);
                    EventTracker.trackEventValue("Bf", isChecked? "1":"0");
                    break;
            }
        }
    };

    /**
     * Copies current system state into five switches; the flashlight switch is not touched, so it
     * keeps whatever setTorch last reported. Runs from createView and from each expand.
     */
    private void refreshStates() {
        flightSwitch.setCheckedValue(AirplaneMode.isEnabled(getContext()));
        wifiSwitch.setCheckedValue(WifiToggle.isEnabled(getContext()));
        mobileSwitch.setCheckedValue(MobileDataToggle.isEnabled(getContext()));
        bluetoothSwitch.setCheckedValue(BluetoothToggle.isEnabled(getContext()));
        gpsSwitch.setCheckedValue(GpsToggle.isEnabled(getContext()));
        // The Wi-Fi label shows the default string while Wi-Fi is off and the joined network's
        // name while it is on.
        if (!wifiSwitch.isChecked())
            wifiSwitch.setText(R.string.float_wifi);
        else
            updateWifiName();
    }

    /**
     * Keeps the Wi-Fi label in step with connection changes while the window exists; it is
     * registered in createView.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                updateWifiName();
            }
        }
    };

    /**
     * Needs createView to have run, because rootView and panel are used here without a null check.
     */
    public void expand(boolean animate) {
        refreshStates();
        touchButton.hideView();
        rootView.setVisibility(View.VISIBLE);
        if (animate) {
            // The panel's fade-in waits for the bubble's 50 ms scaleX animation, so alpha 0 keeps
            // the full-size panel from showing during that gap.
            panel.setAlpha(0.0f);
            // Start scale makes the panel begin at bubble width, growing out of the button.
            final float startScale = bubbleSize / panelWidth;
            // With a 150 px bubble and a 1000 px panel, startScale is 0.15, so the panel starts
            // 150 px wide.
            AnimatorSet set = new AnimatorSet();

            // Runs from 1 to 0: the first frame moves the panel by the bubble centre's offset from
            // the pivot, and the last frame moves it by nothing. For example, bubble x 900, size
            // 150 and pivotX 540 give a start translationX of 900 + 75 - 540 = 435 px. The bubble
            // position is read on every frame.
            ValueAnimator translationAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            translationAnimator.setDuration(200);
            translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    float translationX = value *
                            (touchButton.getX() + bubbleSize / 2 - pivotX);
                    float translationY = value *
                            (touchButton.getY() + bubbleSize / 2 - pivotY);

                    panel.setTranslationX(translationX);
                    panel.setTranslationY(translationY);
                }
            });

            // Each with call in this chain ties its animator to the panel scaleX node, and after
            // makes that node wait for the 50 ms bubble scaleX animation; every other animator
            // here shares that start.
            set.play(AnimatorFactory.createAnimator(panel, "scaleX", 200, startScale,
                    1f)).with(
                    AnimatorFactory.createAnimator(panel, "scaleY", 200, startScale,
                            1f)).with(AnimatorFactory.createAnimator(panel, "alpha", 200, 0, 1f))
                    .with(translationAnimator)
                    .after(
                            AnimatorFactory.createAnimator(touchButton, "scaleX", 50, 1f,
                                    0f)).with(
                            AnimatorFactory.createAnimator(touchButton, "scaleY", 50, 1f, 0f))
                    .with(AnimatorFactory.createAnimator(touchButton, "alpha", 50, 1f, 0f));
            set.start();
        }
    }

    /**
     * True while the overlay is shown; unlike collapse it has no null check, so it needs
     * createView first.
     */
    public boolean isExpanded() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void collapse(boolean animate) {
        // Returns when no view exists yet or the overlay is already gone, so a repeated collapse
        // does nothing.
        if (rootView == null ||
                rootView.getVisibility() == View.GONE)
            return;

        if (animate) {
            // Reverses expand: as the value climbs to 1, the panel shrinks to 0, fades out and
            // slides toward the bubble centre, while the bubble scales and fades back in.
            final float startScale = bubbleSize / panelWidth;
            AnimatorSet set = new AnimatorSet();

            ValueAnimator translationAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            translationAnimator.setDuration(200);
            translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    float translationX = value *
                            (touchButton.getX() + bubbleSize / 2 - pivotX);
                    float translationY = value *
                            (touchButton.getY() + bubbleSize / 2 - pivotY);

                    panel.setTranslationX(translationX);
                    panel.setTranslationY(translationY);
                }
            });

            set.play(AnimatorFactory.createAnimator(panel, "scaleX", 200, 1f,
                    0f)).with(
                    AnimatorFactory.createAnimator(panel, "scaleY", 200, 1f,
                            0f)).with(AnimatorFactory.createAnimator(panel, "alpha", 200, 1, 0f))
                    .with(translationAnimator)
                    .after(
                            AnimatorFactory.createAnimator(touchButton, "scaleX", 50, 0f,
                                    1f)).with(
                            AnimatorFactory.createAnimator(touchButton, "scaleY", 50, 0f, 1f))
                    .with(AnimatorFactory.createAnimator(touchButton, "alpha", 50, 0f, 1f));
            set.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The overlay is hidden and the bubble shown only once the animation ends, so
                    // the panel stays visible for the whole run of about 250 ms.
                    rootView.setVisibility(View.GONE);
                    touchButton.showView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            set.start();
        } else {
            // Without animation the overlay hides and the bubble returns at once; the action and
            // switch listeners use this path.
            rootView.setVisibility(View.GONE);
            touchButton.showView();
        }
    }

    /**
     * Looks up the platform's internal status_bar_height dimen id by reflection on
     * com.android.internal.R$dimen and resolves it to pixels. Any failure is logged and gives 0,
     * which makes pivotY half the full screen height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {

            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            result = getContext().getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            Logger.error("get status bar height fail");
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected View createView(WindowManager.LayoutParams params) {
        // The overlay fills the screen from the top-left corner; taps that reach rootView itself
        // collapse the panel with animation.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;

        rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_float_window, null);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapse(true);
            }
        });
        flightSwitch = rootView.findViewById(R.id.button_flight);
        wifiSwitch = rootView.findViewById(R.id.button_wifi);
        mobileSwitch = rootView.findViewById(R.id.button_mobilenet);
        flashlightSwitch = rootView.findViewById(R.id.button_flashlight);
        bluetoothSwitch = rootView.findViewById(R.id.button_bluetooth);
        gpsSwitch = rootView.findViewById(R.id.button_gps);

        bindSwitch(flightSwitch);
        bindSwitch(wifiSwitch);
        bindSwitch(mobileSwitch);
        bindSwitch(flashlightSwitch);
        bindSwitch(bluetoothSwitch);
        bindSwitch(gpsSwitch);

        // All six switches share switchListener, which tells them apart by view id.
        flightSwitch.setOnCheckedChangeListener(switchListener);
        wifiSwitch.setOnCheckedChangeListener(switchListener);
        mobileSwitch.setOnCheckedChangeListener(switchListener);
        bluetoothSwitch.setOnCheckedChangeListener(switchListener);
        flashlightSwitch.setOnCheckedChangeListener(switchListener);
        gpsSwitch.setOnCheckedChangeListener(switchListener);

        rootView.findViewById(R.id.button_homescreen).setOnClickListener(actionClickListener);
        rootView.findViewById(R.id.button_lockscreen).setOnClickListener(actionClickListener);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // For example, a 1080 px wide screen with a float_padding of 24 px gives 1080 - 48 = 1032
        // px; the int cast drops any fractional pixel.
        panelWidth = (int) (dm.widthPixels - getContext().getResources().getDimension(
                R.dimen.float_padding) * 2);
        // Both values use integer division: a 1080 x 2340 screen with a 63 px status bar gives
        // pivotX 540 and pivotY (2340 - 63) / 2 = 1138.
        pivotX = dm.widthPixels / 2;
        pivotY = (dm.heightPixels - getStatusBarHeight()) / 2;

        panel = rootView.findViewById(R.id.floatview);
        
        // The cast needs the panel's parent in the layout to be a FrameLayout; the height is fixed
        // at 248 dp whatever the screen size.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();
        lp.width = (int) panelWidth;
        lp.height = DisplayUtil.dipToPx(getContext(), 248);
        panel.setLayoutParams(lp);
        // Registered every time a view is created; remove unregisters it with the window.
        getContext().registerReceiver(wifiReceiver,
                new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        // Being focusable in touch mode lets the panel receive key events. BACK on key up
        // collapses it with animation, and returning false leaves the event to other handlers.
        panel.setFocusableInTouchMode(true);
        panel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            collapse(true);
                            break;
                    }
                }
                return false;
            }
        });

        // Fills the switches once so the first view starts with real states.
        refreshStates();

        return rootView;
    }

    @Override
    public void remove() {
        if (isLoad()) {
            getContext().unregisterReceiver(wifiReceiver);
        }
        super.remove();
    }

    public void bindSwitch(final SwitchButton switchButton) {

    }

    private void goHome() {
        getContext().startActivity(createHomeIntent());
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this intent start from a context that is not an Activity.
     */
    public Intent createHomeIntent() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }
}
