/*
 * Common parent holding the PlayerEventType that breadcrumb-based events pass up.
 */
package com.melvero.mca.go.events;

import com.melvero.mca.go.settings.PlayerEventType;

public class BaseEvent {
    public final PlayerEventType eventType;

    public BaseEvent(PlayerEventType contentType) {
        eventType = contentType;
    }
}
