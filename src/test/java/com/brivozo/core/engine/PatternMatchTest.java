/*
 * Pins down PatternMatch.matches: a pattern is exact text or holds one star standing for any run,
 * possibly empty, and null on either side gives false.
 */
package com.brivozo.core.engine;

import static com.brivozo.core.engine.PatternMatch.matches;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PatternMatchTest {
    @Test
    void matchesAnyExactOrOneStarAnywhere() {
        assertTrue(matches("*", "mod:rain"));
        assertTrue(matches("mod:rain", "mod:rain"));
        assertTrue(matches("minecraft:*", "minecraft:ambient.cave"));
        assertTrue(matches("minecraft:*", "minecraft:")); // an empty run
        assertTrue(matches("*:rain", "mod:rain"));
        assertTrue(matches("mod:a*z", "mod:abcz"));
    }

    @Test
    void rejectsOtherIdsNullsSecondStarsAndOverlaps() {
        assertFalse(matches("minecraft:*", "mod:rain"));
        assertFalse(matches("*:rain", "mod:rain2"));
        assertFalse(matches("mod:rain", "mod:rain2"));
        assertFalse(matches(null, "mod:rain"));
        assertFalse(matches("*", null));
        // A pattern with two stars matches nothing, not even text that spells it out.
        assertFalse(matches("mod:*_*", "mod:a_*"));
        // Prefix ab and suffix ba need four characters, so aba, where they would overlap, fails.
        assertFalse(matches("ab*ba", "aba"));
    }
}
