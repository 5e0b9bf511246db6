/*
 * Checks Ids.isValid on namespace:path ids. There must be exactly one colon with both sides
 * non-empty. Both sides take lowercase letters, digits, underscore, dot and dash, and a slash is
 * allowed only in the path. Null, uppercase letters and spaces are rejected.
 */
package com.brivozo.core.engine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IdsTest {
    @Test
    void acceptsNamespaceAndPathWithTheirOwnCharacters() {
        assertTrue(Ids.isValid("ambicore:notify"));
        assertTrue(Ids.isValid("my_mod.x-1:ambient/cave_2.loop"));
    }

    @Test
    void rejectsNullMissingSidesExtraColonsAndBadCharacters() {
        assertFalse(Ids.isValid(null));
        assertFalse(Ids.isValid("notify"));
        assertFalse(Ids.isValid(":notify"));
        assertFalse(Ids.isValid("ambicore:"));
        assertFalse(Ids.isValid("a:b:c"));
        assertFalse(Ids.isValid("Ambicore:notify"));
        assertFalse(Ids.isValid("ambi/core:notify"));
        assertFalse(Ids.isValid("ambicore:no tify"));
    }
}
