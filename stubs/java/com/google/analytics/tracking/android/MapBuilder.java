/*
 * Stand-in for Google Analytics v3's MapBuilder: builds the event's fields for EasyTracker.send.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        // The real createEvent also sets the hit type (&t) to event; this stub does not.
        builder.map.put("&ec", category);
        builder.map.put("&ea", action);
        builder.map.put("&el", label);
        builder.map.put("&ev", value == null ? null : value.toString());
        return builder;
    }

    public Map<String, String> build() {
        return map;
    }
}
