/*
 * Enumerates trackable events, each pairing an event name with the key under which the event's
 * accompanying info value is reported.
 */
package de.zalberel.android.tracker;

public enum TrackerEvent {
    SCREEN_VIEW("screen_view","screenName");

    private String mEventName;
    private String mEventInfoName;

    TrackerEvent(String eventName, String eventInfoName) {
        mEventName = eventName;
        mEventInfoName = eventInfoName;
    }

    public String getEventName() {
        return mEventName;
    }

    public String getEventInfoName() {
        return mEventInfoName;
    }
}
