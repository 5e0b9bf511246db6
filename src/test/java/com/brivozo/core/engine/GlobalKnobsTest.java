/*
 * Checks the bounds enforced by the GlobalKnobs constructor. A master volume that is NaN or above
 * 1, an indoor factor below 0 or infinite, and a negative delay each throw
 * IllegalArgumentException, while 0, 1 and a zero delay are accepted.
 */
package com.brivozo.core.engine;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class GlobalKnobsTest {
    @Test
    void acceptsUnitFactorsAndNoDelayButRejectsTheRest() {
        assertDoesNotThrow(() -> new GlobalKnobs(0f, 1f, 0));
        assertThrows(IllegalArgumentException.class, () -> new GlobalKnobs(Float.NaN, 0.3f, 40));
        assertThrows(IllegalArgumentException.class, () -> new GlobalKnobs(1.01f, 0.3f, 40));
        assertThrows(IllegalArgumentException.class, () -> new GlobalKnobs(1f, -0.1f, 40));
        assertThrows(IllegalArgumentException.class, () -> new GlobalKnobs(1f, Float.POSITIVE_INFINITY, 40));
        assertThrows(IllegalArgumentException.class, () -> new GlobalKnobs(1f, 0.3f, -1));
    }
}
