/*
 * Immutable value holder for four boolean flags describing a sound source plus an optional
 * namespace string; every field is public and final and is set once by a constructor.
 */
package com.brivozo.core.engine.acoustics;

/** Observed traits of a sound source. */
public final class AudioSourceTraits {
    public final boolean userInterface;
    public final boolean relative;
    public final boolean engineOwned;
    public final boolean gameplayCritical;
    public final String namespace;

    public AudioSourceTraits(boolean userInterface, boolean relative, boolean engineOwned,
                             boolean gameplayCritical) {
        // The four-flag form delegates here with a null namespace, so any reader of namespace must
        // allow null.
        this(userInterface, relative, engineOwned, gameplayCritical, null);
    }

    public AudioSourceTraits(boolean userInterface, boolean relative, boolean engineOwned,
                             boolean gameplayCritical, String namespace) {
        this.userInterface = userInterface;
        this.relative = relative;
        this.engineOwned = engineOwned;
        this.gameplayCritical = gameplayCritical;
        this.namespace = namespace;
    }
}
