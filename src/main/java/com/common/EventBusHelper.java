/*
 * Returns greenrobot's default EventBus, so every caller posts and subscribes on one bus.
 */
package com.common;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
