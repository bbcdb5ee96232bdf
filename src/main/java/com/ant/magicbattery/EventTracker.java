/*
 * Provides static entry points that the floating panel calls with short event keys and, for
 * switches, a value string.
 */
package com.ant.magicbattery;

import java.util.HashMap;

public class EventTracker {

    public static void trackEvent(String event) {
    }

    public static void trackEventValue(String event, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", value);
        map.put("quantity", "1");
    }
}
