/*
 * Holds a single static suppress flag that other code sets and reads.
 */
package com.brivozo.core;

public final class MusicGate {

    private static boolean suppress;

    private MusicGate() {
    }

    public static boolean get() {
        return suppress;
    }

    public static void set(boolean value) {
        suppress = value;
    }
}
