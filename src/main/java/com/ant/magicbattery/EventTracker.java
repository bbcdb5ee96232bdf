package com.ant.magicbattery;

import java.util.HashMap;

public class EventTracker {

    public static void trackEvent(String s) {
    }

    /**
     * Builds the attribute map but sends it nowhere.
     */
    public static void trackEventValue(String s, String s2) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", s2);
        map.put("quantity", "1");
    }
}
