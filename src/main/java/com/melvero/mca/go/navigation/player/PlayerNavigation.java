package com.melvero.mca.go.navigation.player;

import com.melvero.mca.go.player.events.PlayerEvents;

/**
 * Closes the player screen from inside the player: the player fragment on screen hears it and its
 * host goes back.
 */
public final class PlayerNavigation {

    private PlayerNavigation() {
    }

    public static void close() {
        PlayerEvents.onPlayerClosed();
    }
}
