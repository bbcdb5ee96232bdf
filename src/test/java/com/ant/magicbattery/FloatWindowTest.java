/*
 * Robolectric tests that start MainActivity and find the bubble among the windows the shadow
 * window manager holds. They tap the bubble to open the quick-settings panel and drive its
 * switches, then check the state the shadow services record, the activities started and whether
 * the panel closed. openApp runs before each test. openPanel must come after it and sets panelRoot
 * to the window that contains R.id.floatview. idle moves the main looper one second ahead, so
 * posted work such as closing the panel or handling a broadcast gets done.
 */
package com.ant.magicbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.magicbattery.toggle.FlashlightToggle;
import com.ant.magicbattery.view.LockProxyActivity;
import com.ant.magicbattery.view.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The floating button and the quick-settings panel, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    private Application app;
    /**
     * The bubble window, found as an ImageView among the added windows.
     */
    private View bubble;
    /**
     * Set by openPanel; null before it runs.
     */
    private View panelRoot;

    @Before
    public void openApp() {
        app = RuntimeEnvironment.getApplication();
        // setup runs create through resume, so MainActivity initialises ActionManager and adds the
        // bubble window.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // If several ImageView windows exist, as after openApp runs twice, the last one in the
        // list is kept.
        for (View window : windows()) {
            if (window instanceof ImageView) {
                bubble = window;
            }
        }
    }

    private List<View> windows() {
        // The shadow of the window service lists the views added as windows.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next second of simulated time, enough for the
        // panel's posted close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void openPanel() {
        // Goes through the click listener AssistiveTouch sets, then lets posted work finish.
        bubble.performClick();
        idle();
        for (View window : windows()) {
            // A second openPanel replaces panelRoot with the latest window that has the panel.
            if (window.findViewById(R.id.floatview) != null) {
                panelRoot = window;
            }
        }
    }

    private SwitchButton switchButton(int id) {
        return (SwitchButton) panelRoot.findViewById(id);
    }

    /**
     * Closed means the panel window hidden and the bubble shown again.
     */
    private void assertPanelClosed() {
        assertEquals(View.GONE, panelRoot.getVisibility());
        assertEquals(View.VISIBLE, bubble.getVisibility());
    }

    private Intent nextStarted() {
        // Pops the next intent started from the application; null when none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tapOpensThePanelAndATapOutsideOrBackClosesIt() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        openPanel();
        assertEquals(View.VISIBLE, panelRoot.getVisibility());
        // The bubble hides while its panel is open.
        assertEquals(View.GONE, bubble.getVisibility());
        assertTrue(switchButton(R.id.button_wifi).isChecked());

        panelRoot.performClick();
        // Still visible right after the click, so the close is posted and only runs on idle.
        assertEquals(View.VISIBLE, panelRoot.getVisibility());
        idle();
        assertPanelClosed();

        // The second tap reuses the panel built the first time, so panelRoot still points at its
        // window.
        bubble.performClick();
        idle();
        View panel = panelRoot.findViewById(R.id.floatview);
        // A back key-up sent to the panel view closes the panel.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertPanelClosed();
    }

    @Test
    public void draggingMovesTheButtonWithoutOpeningThePanel() {
        int before = windows().size();
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A move of 100 by 50 pixels passes the touch slop, so the window follows the finger.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 110, 60, 0));
        // The listener consumes the release of a dragged gesture, so no click fires and no panel
        // window is added.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 110, 60, 0));
        idle();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(50, params.y);
        // An unchanged window count shows no panel was created.
        assertEquals(before, windows().size());
    }

    @Test
    public void wifiSwitchTogglesWifiAndShowsTheNetworkName() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        openPanel();
        SwitchButton wifiSwitch = switchButton(R.id.button_wifi);
        TextView label = (TextView) wifiSwitch.findViewById(R.id.text);
        // With Wi-Fi off, the label shows the plain Wi-Fi string instead of a network name.
        assertEquals(app.getString(R.string.float_wifi), label.getText().toString());

        wifiSwitch.performClick();
        assertTrue(wifi.isWifiEnabled());
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is given in quotes, the form WifiInfo reports; the label is expected to show it
        // without them.
        shadowOf(info).setSSID("\"Home\"");
        shadowOf(info).setNetworkId(3);
        shadowOf(wifi).setConnectionInfo(info);
        // The broadcast makes the panel reread the connection and relabel once the looper runs.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        idle();
        assertEquals("Home", label.getText().toString());

        wifiSwitch.performClick();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void bluetoothSwitchTogglesTheAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        openPanel();
        // The adapter is expected on after the first click and off after the second.
        switchButton(R.id.button_bluetooth).performClick();
        assertTrue(adapter.isEnabled());
        switchButton(R.id.button_bluetooth).performClick();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void bluetoothSwitchWithoutAnAdapterToasts() {
        // With Bluetooth unsupported there is no adapter, and the switch shows a toast instead.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        openPanel();
        switchButton(R.id.button_bluetooth).performClick();
        assertEquals(app.getString(R.string.bluetooth_not_found), ShadowToast.getTextOfLatestToast());
    }

    private static Camera heldCamera() throws Exception {
        // Reads FlashlightToggle's private static camera field; get(null) works because the field
        // is static.
        Field held = FlashlightToggle.class.getDeclaredField("camera");
        held.setAccessible(true);
        return (Camera) held.get(null);
    }

    @Test
    public void flashlightSwitchLightsTheTorchAndTurnsItOff() throws Exception {
        openPanel();
        SwitchButton torch = switchButton(R.id.button_flashlight);
        torch.performClick();
        assertTrue(torch.isChecked());
        Camera camera = heldCamera();
        // The held camera is in torch mode with a preview running.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());

        torch.performClick();
        assertFalse(torch.isChecked());
        // Turning the torch off releases the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void panelsOfTwoStartsShareOneTorch() throws Exception {
        openPanel();
        SwitchButton first = switchButton(R.id.button_flashlight);
        first.performClick();
        Camera camera = heldCamera();

        // The app started again puts up a second button, whose panel doesn't know the torch is on.
        openApp();
        openPanel();
        SwitchButton second = switchButton(R.id.button_flashlight);
        // This switch still shows off, so its click turns the torch on again; the toggle must hand
        // back the camera it already holds.
        second.performClick();
        assertTrue(second.isChecked());
        assertSame(camera, heldCamera());
        second.performClick();
        // The second panel turned the torch off, but the first still shows on, so its click turns
        // off again and the camera stays released.
        first.performClick();
        assertTrue(shadowOf(camera).isReleased());

        first.performClick();
        // Turning on again opens a fresh, unreleased camera.
        assertFalse(shadowOf(heldCamera()).isReleased());
        // Leaves the torch off, since the static camera field outlives this test.
        first.performClick();
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera {
        @Implementation
        protected static Camera open() {
            // Throwing from open makes the toggle face a camera it cannot get.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void flashlightSwitchStaysOffWhenTheCameraFailsToOpen() {
        openPanel();
        SwitchButton torch = switchButton(R.id.button_flashlight);
        torch.performClick();
        assertFalse(torch.isChecked());
    }

    @Test
    public void mobileDataSwitchSwitchesMobileData() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Data starts off, so the click has to turn it on.
        shadowOf(telephony).setDataEnabled(false);
        openPanel();
        switchButton(R.id.button_mobilenet).performClick();
        assertTrue(telephony.isDataEnabled());
        assertEquals(View.VISIBLE, panelRoot.getVisibility());
        // A change that takes effect starts no settings screen and leaves the panel open.
        assertNull(nextStarted());
    }

    @Test
    public void mobileDataSwitchRefusedOpensItsSettings() {
        openPanel();
        // Without the phone-state permission the change is refused, so the toggle opens the
        // data-roaming settings and the panel closes.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        switchButton(R.id.button_mobilenet).performClick();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, nextStarted().getAction());
        assertPanelClosed();
    }

    @Test
    public void airplaneAndGpsSwitchesFollowTheSystemAndOpenTheirSettings() {
        // Airplane mode comes from the system setting and GPS from the location provider; both are
        // set before opening so the switches start checked.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openPanel();
        assertTrue(switchButton(R.id.button_flight).isChecked());
        assertTrue(switchButton(R.id.button_gps).isChecked());

        // Clicking these switches changes nothing by itself: it opens the matching settings screen
        // and closes the panel.
        switchButton(R.id.button_flight).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted().getAction());
        assertPanelClosed();

        // The panel closed after the first click, so it is opened again for GPS.
        openPanel();
        switchButton(R.id.button_gps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        assertPanelClosed();
    }

    @Test
    public void homeButtonGoesHome() {
        openPanel();
        panelRoot.findViewById(R.id.button_homescreen).performClick();
        // Going home is checked as an intent carrying the home category.
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertPanelClosed();
    }

    @Test
    public void lockButtonLocksAtOnceWithDeviceAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With LockReceiver already an active admin, the button locks at once without asking.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, LockReceiver.class));
        openPanel();
        panelRoot.findViewById(R.id.button_lockscreen).performClick();
        // The keyguard shadow reports the device locked.
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
        assertPanelClosed();
    }

    @Test
    public void lockButtonWithoutAdminAsksForItAndLocksOnceGranted() {
        openPanel();
        // Without admin, the button starts LockProxyActivity instead of locking.
        panelRoot.findViewById(R.id.button_lockscreen).performClick();
        Intent proxy = nextStarted();
        assertEquals(LockProxyActivity.class.getName(), proxy.getComponent().getClassName());

        // setup runs onCreate, which asks for the admin grant with a result expected.
        LockProxyActivity activity = Robolectric.buildActivity(LockProxyActivity.class, proxy).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent ask = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is made active before the result arrives, as granting it would.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, LockReceiver.class));
        // RESULT_OK reaches onActivityResult, which locks the screen and then finishes the
        // activity.
        shadow.receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
        assertTrue(activity.isFinishing());
    }
}
