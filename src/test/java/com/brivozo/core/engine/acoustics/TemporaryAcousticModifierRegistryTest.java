/*
 * Tests TemporaryAcousticModifierRegistry, which leases AcousticModifiers named owner:path for
 * some ticks, counts them down on advanceTick, lists the live ones and hands out Handles that
 * cancel a lease.
 */
package com.brivozo.core.engine.acoustics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TemporaryAcousticModifierRegistryTest {
    private final TemporaryAcousticModifierRegistry registry = new TemporaryAcousticModifierRegistry();

    /**
     * Only owner, path and duration vary between requests.
     */
    private TemporaryAcousticModifierRegistry.Handle request(String owner, String path, int ticks) {
        return registry.request(owner, path, 0, 1f, .5f, .5f, ticks);
    }

    private List<String> active() {
        List<String> ids = new ArrayList<>();
        for (AcousticModifier modifier : registry.activeModifiers()) ids.add(modifier.id);
        return ids;
    }

    private void advance(int ticks) {
        for (int i = 0; i < ticks; i++) registry.advanceTick();
    }

    @Test
    void leaseEndsAfterItsDurationAndLongLeasesAreCappedAt1200Ticks() {
        request("rainmod", "thunder", 3);
        request("rainmod", "cave", 5000);
        advance(2);
        // After 2 advances the 3-tick lease is still live, and active lists leases in request
        // order.
        assertEquals(List.of("rainmod:thunder", "rainmod:cave"), active());
        advance(1);
        assertEquals(List.of("rainmod:cave"), active());
        advance(1196);
        assertEquals(List.of("rainmod:cave"), active());
        // 5000 is capped at 1200, so the cave lease survives 1199 advances (2 + 1 + 1196) and ends
        // on the 1200th.
        advance(1);
        assertEquals(List.of(), active());
    }

    @Test
    void capsEachOwnerAtEightLiveRequestsAndRejectsBadInput() {
        List<TemporaryAcousticModifierRegistry.Handle> handles = new ArrayList<>();
        for (int i = 0; i < 8; i++) handles.add(request("rainmod", "m" + i, 1));
        // A ninth live request from one owner throws, while another owner is unaffected.
        assertThrows(IllegalStateException.class, () -> request("rainmod", "m8", 1));
        request("windmod", "gust", 1);
        assertTrue(handles.get(0).cancel());
        // Cancelling frees a slot at once.
        request("rainmod", "m8", 1);
        advance(1);
        // advance(1) expired every 1-tick lease, so rainmod has room for eight again.
        for (int i = 0; i < 8; i++) request("rainmod", "n" + i, 1);
        // Refused: an owner with a capital letter, a path with a space, and a duration of 0.
        assertThrows(IllegalArgumentException.class, () -> request("Rain", "m", 1));
        assertThrows(IllegalArgumentException.class, () -> request("windmod", "bad path", 1));
        assertThrows(IllegalArgumentException.class, () -> request("windmod", "m", 0));
    }

    @Test
    void cancelWorksOnceAndStaleHandlesNeverHitLaterRequests() {
        TemporaryAcousticModifierRegistry.Handle first = request("rainmod", "a", 10);
        TemporaryAcousticModifierRegistry.Handle expiring = request("rainmod", "b", 1);
        assertTrue(first.cancel());
        assertFalse(first.cancel());
        advance(1);
        assertFalse(expiring.cancel());
        registry.clear();
        request("rainmod", "c", 10);
        // After clear the old handles still return false and leave the new rainmod:c lease alone.
        assertFalse(first.cancel());
        assertFalse(expiring.cancel());
        assertEquals(List.of("rainmod:c"), active());
    }
}
