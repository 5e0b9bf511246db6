/*
 * Holds leased acoustic modifiers keyed by increasing id in insertion order, each with an expiry
 * tick taken from an internal counter that only advanceTick moves. request validates and stores a
 * lease and returns a Handle whose cancel removes just that lease. activeModifiers and snapshot
 * read the live set, and advanceTick discards leases whose expiry has been reached. Every state
 * access holds the registry's lock, including cancel through the inner Handle.
 */
package com.brivozo.core.engine.acoustics;

import com.brivozo.core.engine.Ids;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Tick-based leases for bounded, priority-tagged acoustic modifiers. */
public final class TemporaryAcousticModifierRegistry {
    /**
     * Only live leases count, so a lease that expires or is cancelled frees a slot.
     */
    public static final int MAX_REQUESTS_PER_OWNER = 8;
    /**
     * 1200 ticks; longer requests are shortened to this cap without an error.
     */
    public static final int MAX_DURATION_TICKS = 20 * 60;

    public static final class Request {
        public final String owner;
        public final AcousticModifier modifier;
        public final long expiresAtTick;

        private Request(String owner, AcousticModifier modifier, long expiresAtTick) {
            this.owner = owner;
            this.modifier = modifier;
            this.expiresAtTick = expiresAtTick;
        }
    }

    /**
     * cancel returns false once the lease has expired or has already been cancelled or cleared.
     */
    public final class Handle {
        private final long requestId;

        private Handle(long requestId) {
            this.requestId = requestId;
        }

        public boolean cancel() {
            return cancelRequest(requestId);
        }
    }

    private final Map<Long, Request> requests = new LinkedHashMap<>();
    private long currentTick;
    private long nextRequestId;

    public synchronized Handle request(String owner, String modifierPath, int priority, float gainMultiplier,
                                       float lowPassGain, float lowPassGainHF, int durationTicks) {
        requireOwner(owner);
        // The path is checked as the path part of an id under the owner's namespace, and that
        // joined string becomes the modifier's id.
        if (modifierPath == null || !Ids.isValid(owner + ":" + modifierPath)) {
            throw new IllegalArgumentException("modifier path must form a valid namespaced id");
        }
        if (durationTicks <= 0) {
            throw new IllegalArgumentException("modifier duration must be positive");
        }
        int duration = Math.min(MAX_DURATION_TICKS, durationTicks);
        // Only the priority passes through AcousticBounds; the three gains are stored as given.
        int boundedPriority = AcousticBounds.modifierPriority(priority);
        int ownerRequests = 0;
        // The per-owner limit is enforced by a linear scan over every stored lease.
        for (Request request : requests.values()) {
            if (owner.equals(request.owner)) {
                ownerRequests++;
            }
        }
        if (ownerRequests >= MAX_REQUESTS_PER_OWNER) {
            throw new IllegalStateException("modifier request limit reached for " + owner);
        }
        if (nextRequestId == Long.MAX_VALUE) {
            throw new IllegalStateException("modifier request id space is exhausted");
        }
        // Pre-increment makes the first id 1.
        long id = ++nextRequestId;
        // At tick 100 with duration 40, the lease expires at 140. The advance that reaches tick
        // 140 removes it, so the lease lasts exactly 40 advances. An expiry that would pass
        // MAX_VALUE saturates to MAX_VALUE instead.
        long expiresAt = currentTick > Long.MAX_VALUE - duration ? Long.MAX_VALUE : currentTick + duration;
        // The final two constructor arguments are fixed at 0.0F and 0 for every lease.
        AcousticModifier modifier = new AcousticModifier(owner + ":" + modifierPath, owner,
                boundedPriority, gainMultiplier, lowPassGain, lowPassGainHF, 0.0F, 0);
        requests.put(id, new Request(owner, modifier, expiresAt));
        return new Handle(id);
    }

    public synchronized void advanceTick() {
        // The counter stops at MAX_VALUE, where leases saturated to that value are removed on the
        // next advance.
        if (currentTick < Long.MAX_VALUE) {
            currentTick++;
        }
        Iterator<Map.Entry<Long, Request>> iterator = requests.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().expiresAtTick <= currentTick) {
                iterator.remove();
            }
        }
    }

    public synchronized List<AcousticModifier> activeModifiers() {
        List<AcousticModifier> result = new ArrayList<>(requests.size());
        for (Request request : requests.values()) {
            result.add(request.modifier);
        }
        // A fresh list is built on each call, but its elements are the stored modifier objects
        // themselves.
        return Collections.unmodifiableList(result);
    }

    public synchronized List<Request> snapshot() {
        return Collections.unmodifiableList(new ArrayList<>(requests.values()));
    }

    public synchronized int size() {
        return requests.size();
    }

    public synchronized long currentTick() {
        return currentTick;
    }

    /**
     * The tick and the id counter are kept, so ids are never reused and an old Handle cannot
     * cancel a newer lease.
     */
    public synchronized void clear() {
        requests.clear();
    }

    private synchronized boolean cancelRequest(long id) {
        return requests.remove(id) != null;
    }

    private static void requireOwner(String owner) {
        if (owner == null || !Ids.isValid(owner + ":x")) {
            throw new IllegalArgumentException("modifier owner must be a valid namespace");
        }
    }
}
