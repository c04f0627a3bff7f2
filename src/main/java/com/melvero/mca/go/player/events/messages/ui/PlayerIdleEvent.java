package com.melvero.mca.go.player.events.messages.ui;

/**
 * Posted by PlayerEvents; it carries nothing but its class.
 */
public final class PlayerIdleEvent {
}
