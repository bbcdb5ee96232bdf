/*
 * Drives the view's surface callbacks by hand and watches its animation thread. Creating the
 * surface must start a thread whose class is nested in BoostSurfaceView, and a click must make it
 * log the run marker. Destroying the surface must end that thread within two seconds.
 */
package com.ant.magicbattery.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BoostSurfaceViewTest {

    private static Thread animationThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by their class's enclosing class, so any thread whose class is
            // declared inside BoostSurfaceView counts, and the first one found is returned.
            if (thread.getClass().getEnclosingClass() == BoostSurfaceView.class) {
                return thread;
            }
        }
        return null;
    }

    private static boolean animating() {
        // Reads the log Robolectric captured for this tag; a message with this prefix is the sign
        // the test waits for.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MagicTouch")) {
            if (item.msg.startsWith("===========run====1")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSurfaceStartsTheThreadAClickAnimatesAndDestroyingTheSurfaceEndsIt() throws Exception {
        BoostSurfaceView view = new BoostSurfaceView(RuntimeEnvironment.getApplication(), null);
        assertTrue(shadowOf(view).getFakeSurfaceHolder().getCallbacks().contains(view));
        view.surfaceCreated(view.getHolder());
        Thread thread = animationThread();
        assertNotNull(thread);

        view.performClick();
        for (int i = 0; i < 500 && !animating(); i++) {
            Thread.sleep(10);
        }
        assertTrue(animating());

        view.surfaceDestroyed(view.getHolder());
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
