/*
 * Robolectric tests of the launch activity after a normal start. The first test checks that the
 * battery and boost views are in the layout and that a small ImageView is added straight to the
 * window manager as a toast-type window. The second checks that a click on the boost view calls
 * killBackgroundProcesses and later sends exactly one local update_process broadcast. The third
 * checks that the battery view fills its bar in proportion to a battery-changed broadcast.
 */
package com.ant.magicbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ant.magicbattery.view.BatteryView;
import com.ant.magicbattery.view.BoostView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * The main screen from the app's start: the floating button over it, the boost and the battery.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own activity,
     * which setup() drives through its lifecycle until it is resumed and visible.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void openingTheAppShowsBatteryBoostAndTheFloatingButton() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.battery).getVisibility());
        assertTrue(activity.findViewById(R.id.boost) instanceof BoostView);

        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        View bubble = null;
        // The floating button is not in the activity's layout but is a separate view added to the
        // window manager, so it is searched for among the shadow's window views, and the last
        // ImageView found is kept.
        for (View window : wm.getViews()) {
            if (window instanceof ImageView) {
                bubble = window;
            }
        }
        assertNotNull(bubble);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_TOAST, params.type);
        assertEquals(48, params.width);
    }

    @Test
    public void boostKillsBackgroundProcessesAndAnnouncesTheEnd() throws Exception {
        BoostView boost = (BoostView) activity.findViewById(R.id.boost);
        float used = boost.getUsedMemoryRatio();
        // Only the open interval passes, so a view reporting 0 or a full 1 fails here.
        assertTrue(used > 0 && used < 1);
        // A one-element array lets the anonymous receiver count broadcasts, since it can only
        // capture effectively final locals.
        final int[] announced = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0]++;
            }
        }, new IntentFilter("update_process"));

        boost.performClick();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and drains the main looper
        // each round. It stops once the shadow ActivityManager records a package passed to
        // killBackgroundProcesses.
        for (int i = 0; i < 500 && shadowOf(am).getBackgroundPackage() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(shadowOf(am).getBackgroundPackage());
        // idleFor moves the looper's fake clock forward seven seconds and runs whatever was posted
        // for that span, so a delayed announcement arrives without real waiting, and exactly one
        // must come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, announced[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void batteryBarFillsToTheBroadcastLevel() {
        BatteryView battery = (BatteryView) activity.findViewById(R.id.battery);
        // NATIVE graphics mode makes drawing produce real pixels, and the bitmap has the view's
        // laid-out size, so its coordinates are the view's own.
        Bitmap bitmap = Bitmap.createBitmap(battery.getWidth(), battery.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn before any broadcast, the bar is empty.
        battery.draw(new Canvas(bitmap));
        int bar = Color.parseColor("#4caf50");
        assertNotEquals(bar, bitmap.getPixel(30, 30));

        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        battery.draw(new Canvas(bitmap));
        // Level 50 of scale 100 is half. The bar colour must reach x 60 but stop before x 68, so
        // the edge of the fill lies between those columns.
        assertEquals(bar, bitmap.getPixel(60, 30));
        assertNotEquals(bar, bitmap.getPixel(68, 30));
    }
}
