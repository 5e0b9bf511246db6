package com.brivozo.core.menu;

/** The hub key opens the hub only while a player is present and no screen is open. */
public final class HubKeyPolicy {
    private HubKeyPolicy() {
    }

    /**
     * Keeps the hub key from replacing a screen that is already open.
     */
    public static boolean mayOpen(boolean playerPresent, boolean screenOpen) {
        return playerPresent && !screenOpen;
    }
}
