/*
 * Drives Engine directly, without a game, by calling tick with an explicit tick number, a hand-set
 * context and GlobalKnobs, then reading the RuleOutput and OneShotFire lists it returns. Each rule
 * built here holds while its id is in the on set, so a test switches conditions by editing that
 * set. The listener records activations, deactivations and faults into events. Most rules use a
 * one-tick stability window, so a change made before tick n only shows at tick n+1, which is why
 * the tests tick twice.
 */
package com.brivozo.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EngineTest {
    /**
     * Ids whose conditions currently hold; edited between ticks to switch rules on and off.
     */
    private final Set<String> on = new HashSet<>();
    private final List<String> events = new ArrayList<>();
    private final Ctx ctx = new Ctx();
    /**
     * A fixed seed makes the one-shot timing repeatable from run to run.
     */
    private final Engine engine = new Engine(42);
    /**
     * Master volume 1, indoor factor 0.5 and a 40-tick music restore delay; the gain test replaces
     * it.
     */
    private GlobalKnobs knobs = new GlobalKnobs(1f, 0.5f, 40);
    /**
     * Once set, explode() throws, which turns a condition into a failing one mid-run.
     */
    private boolean boom;

    EngineTest() {
        // Records each callback as a short string so tests can compare the whole sequence.
        engine.setListener(new EngineListener() {
            @Override public void onRuleFault(String id, RuntimeException error) { events.add("fault " + id); }
            @Override public void onActivated(String id) { events.add("+" + id); }
            @Override public void onDeactivated(String id) { events.add("-" + id); }
        });
    }

    @Test
    void ruleTurnsOnAndOffOnlyAfterItsWindowsAndFadesThroughThem() {
        // The rule needs ten ticks of holding to turn on and five of failing to turn off; its
        // volume rises 0.25 and falls 0.5 per call.
        engine.syncRules(List.of(rule("t:a").stabilityTicks(10, 5).fadePerTick(0.25f, 0.5f).build()));
        on.add("t:a");
        // Stability counts the elapsed ticks passed in, not calls, so the calls at 0, 5 and 10
        // make up the ten-tick window.
        assertEquals("inactive", first(0, true, 5).silenceReason); // arms the on window
        assertEquals("inactive", first(5, true, 5).silenceReason); // 5 of 10 ticks
        // Fading moves one step per call, whatever the elapsed ticks, so the first active call
        // gives 0.25.
        RuleOutput out = first(10, true, 5);
        assertTrue(out.active);
        assertEquals(0.25f, out.outputVolume);
        // The cleared set is not read until the next evaluated call.
        on.clear();
        out = first(11, false, 1); // frozen: not sampled, still fading in
        assertTrue(out.active);
        assertEquals(0.5f, out.outputVolume);
        // The volume reaches 0.75 on this call.
        assertTrue(first(15, true, 5).active); // arms the off window
        out = first(20, true, 5);
        assertFalse(out.active);
        assertTrue(out.wantsInstance); // plays on through its fade-out
        // 0.75 minus the 0.5 fall step gives 0.25. The volume reaches zero at tick 25, when the
        // instance is no longer wanted.
        assertEquals(0.25f, out.outputVolume);
        assertFalse(first(25, true, 5).wantsInstance);
        assertEquals(List.of("+t:a", "-t:a"), events);
    }

    @Test
    void targetTakesMasterIndoorFactorsSensorAndClampedGain() {
        // Master 0.5 and indoor factor 0.5 for this test.
        knobs = new GlobalKnobs(0.5f, 0.5f, 40);
        ctx.indoor = true;
        ctx.score = 4; // a sensor above 1 scales by 1
        engine.syncRules(List.of(rule("t:a").build(), rule("t:b").indoorMultiplier(1f).volumeScaleSensor("t:s").build(),
                rule("t:c").build()));
        on.addAll(List.of("t:a", "t:b", "t:c"));
        // A gain of 9 is clamped to 3, and a NaN gain yields a target of 0.
        engine.setRuleVolume("t:a", 9f);
        engine.setRuleVolume("t:c", Float.NaN);
        tick(0);
        EvaluationResult result = tick(1);
        assertEquals(0.75f, out(result, "t:a").targetVolume); // 0.5 master * gain 3 * 0.5 indoors
        assertEquals(0.5f, out(result, "t:b").targetVolume); // its own indoor multiplier 1
        assertEquals(0f, out(result, "t:c").targetVolume);
    }

    @Test
    void groupGoesToPriorityThenNewestActivationThenRegistrationOrder() {
        // t:h wins by priority 1 alone. t:b and t:c set order 1 and -1, and t:a leaves it unset.
        engine.syncRules(List.of(rule("t:a").group("g").build(), rule("t:b").group("g").order(1).build(),
                rule("t:c").group("g").order(-1).build(), rule("t:h").group("g").priority(1).build()));
        on.add("t:h");
        tick(0);
        assertEquals("t:h", winner(tick(1)));
        on.addAll(List.of("t:a", "t:b"));
        tick(2);
        EvaluationResult result = tick(3);
        assertEquals("t:h", winner(result));
        assertFalse(out(result, "t:a").active);
        // A loser is silenced with the reason group-lost, while the winner stays active.
        assertEquals("group-lost", out(result, "t:a").silenceReason);
        // With t:h gone, t:a and t:b share one activation tick, so the tie falls to order and t:b,
        // with order 1, wins.
        on.remove("t:h");
        tick(4);
        assertEquals("t:b", winner(tick(5))); // a and b activated together
        on.add("t:c");
        tick(6);
        // t:c activated later, so it wins by newest activation despite its order of -1.
        assertEquals("t:c", winner(tick(7)));
    }

    @Test
    void audibleRulesDuckMatchingOthersByTheLowestFactor() {
        // t:s ducks ids matching t:m* to 0.5 and everything else to 0.75, and where both patterns
        // match the lower factor applies. t:l would duck everything to 0.25, but it loses group g
        // to t:w.
        engine.syncRules(List.of(rule("t:s").duck("t:m*", 0.5f).duck("*", 0.75f).build(), rule("t:m1").build(),
                rule("t:x").build(), rule("t:w").group("g").priority(1).build(),
                rule("t:l").group("g").duck("*", 0.25f).build()));
        on.addAll(List.of("t:s", "t:m1", "t:x", "t:w", "t:l"));
        tick(0);
        EvaluationResult result = tick(1);
        assertEquals(1f, out(result, "t:s").targetVolume); // never ducks itself
        assertEquals(0.5f, out(result, "t:m1").targetVolume);
        assertEquals(0.75f, out(result, "t:x").targetVolume); // the group loser t:l ducks nothing
        // A group winner is ducked like any other rule: 1 times 0.75.
        assertEquals(0.75f, out(result, "t:w").targetVolume);
    }

    @Test
    void throwingConditionSensorOrOneShotFaultsOnlyItselfOnceForGood() {
        // t:bad throws from its condition and t:sens from its volume sensor; once faulted, both
        // fall at 0.5 per tick.
        List<RuleSpec> rules = List.of(rule("t:bad").fadePerTick(1f, 0.5f).when(c -> explode()).build(),
                rule("t:ok").build(), rule("t:sens").fadePerTick(1f, 0.5f).volumeScaleSensor("t:s").build());
        engine.syncRules(rules);
        // t:o1's condition throws once boom is set, and t:o2 always holds.
        engine.syncOneShots(List.of(new OneShotSpec("t:o1", "t:s", 1, 1, 1f, c -> explode()),
                new OneShotSpec("t:o2", "t:s", 1, 1, 1f, c -> true)));
        on.addAll(List.of("t:ok", "t:sens"));
        tick(0);
        tick(1);
        boom = true;
        ctx.scoreFails = true;
        // Both errors strike on the same tick, and each faults only the rule that threw.
        EvaluationResult result = tick(2);
        assertEquals("fault:IllegalStateException", out(result, "t:bad").silenceReason);
        assertEquals(0.5f, out(result, "t:bad").outputVolume); // fades out
        assertEquals("fault:IllegalStateException", out(result, "t:sens").silenceReason);
        assertEquals(0.5f, out(result, "t:sens").outputVolume);
        assertTrue(out(result, "t:ok").active);
        assertEquals("t:o2", result.oneShots.get(0).id);
        assertEquals(1, result.oneShots.size());
        // A fault counts as a deactivation, so listeners hear the rule go off.
        assertTrue(events.contains("-t:bad"));
        boom = false;
        ctx.scoreFails = false;
        // Resyncing the same specs and resetting fades does not clear faults: the errors have
        // stopped, yet t:bad stays faulted below.
        engine.syncRules(rules);
        engine.resetFades();
        tick(3);
        result = tick(4);
        assertEquals("fault:IllegalStateException", out(result, "t:bad").silenceReason);
        assertEquals("ok", out(result, "t:ok").silenceReason);
        assertEquals(1, result.oneShots.size());
        // Each fault is reported exactly once: the two rules first, then the one-shot.
        assertEquals(List.of("fault t:bad", "fault t:sens", "fault t:o1"),
                events.stream().filter(e -> e.startsWith("fault")).toList());
    }

    @Test
    void musicMutesAtOnceAndComesBackOnlyAfterAFullQuietWindow() {
        // t:m and t:lose ask for music to be muted. t:lose loses group g to t:win, which does not
        // ask.
        engine.syncRules(List.of(rule("t:m").muteMusic().build(), rule("t:lose").group("g").muteMusic().build(),
                rule("t:win").group("g").priority(1).build()));
        on.addAll(List.of("t:lose", "t:win"));
        tick(0);
        assertFalse(tick(1).suppressMusic); // a stable group loser does not mute
        on.add("t:m");
        tick(2);
        // Muting starts on the first active tick and is flagged by a rising edge.
        assertTrue(tick(3).musicRisingEdge);
        on.remove("t:m");
        tick(4);
        EvaluationResult result = tick(5); // first quiet tick queues the window: 5 + 40
        assertTrue(result.suppressMusic && !result.musicRisingEdge && !result.musicFallingEdge);
        // The window queued at tick 5 ends at 45, so tick 44 is still muted.
        assertTrue(tick(44).suppressMusic);
        assertTrue(tick(45).musicFallingEdge);
        on.add("t:m");
        tick(50);
        tick(51);
        on.remove("t:m");
        tick(52);
        tick(53); // window queued for 93
        on.add("t:m");
        tick(60);
        tick(61); // muting again cancels it
        on.remove("t:m");
        tick(62);
        tick(63); // a fresh window: 103
        // The cancelled window at 93 does nothing: music stays muted, and there is no new rising
        // edge because it never came back.
        result = tick(93);
        assertTrue(result.suppressMusic);
        assertFalse(result.musicRisingEdge);
        assertTrue(tick(103).musicFallingEdge);
    }

    @Test
    void oneShotsKeepTheSeededCadenceWhateverTheirConditions() {
        // In the quiet run t:x never holds and there is no t:z. In the loud run t:x holds and a
        // fixed-span t:z is added. Each run uses a fresh engine seeded 42.
        Map<String, List<Long>> quiet = fireTicks(false, false), loud = fireTicks(true, true);
        assertNull(quiet.get("t:x"));
        List<Long> y = quiet.get("t:y");
        assertEquals(y, loud.get("t:y")); // same draws: a failed check and a fixed span change nothing
        Set<Long> gaps = new HashSet<>();
        // Gaps are measured between consecutive fires, the first one from tick 0.
        for (int i = 0; i < y.size(); i++) gaps.add(y.get(i) - (i == 0 ? 0 : y.get(i - 1)));
        // The gaps stay within the 2 to 9 interval and are not all equal, so each span is drawn
        // rather than fixed.
        assertTrue(gaps.size() > 1 && gaps.stream().allMatch(g -> g >= 2 && g <= 9), gaps::toString);
        assertEquals(List.of(5L, 10L, 15L), loud.get("t:z").subList(0, 3)); // first check one span ahead
    }

    @Test
    void hotReloadKeepsSurvivorsStateAndOrderAndResetSilencesQuietly() {
        // t:a climbs 0.25 per tick. On reload t:gone will be dropped and t:new added.
        engine.syncRules(List.of(rule("t:a").fadePerTick(0.25f, 0.25f).build(), rule("t:gone").build()));
        on.addAll(List.of("t:a", "t:gone", "t:new"));
        tick(0);
        tick(1);
        // Tick 0 arms the window, and ticks 1 and 2 each add 0.25.
        assertEquals(0.5f, out(tick(2), "t:a").outputVolume);
        engine.syncRules(List.of(rule("t:new").build(), rule("t:a").volume(0.75f).fadePerTick(0.125f, 0.125f).build()));
        EvaluationResult result = tick(3);
        assertEquals(List.of("t:new", "t:a"), result.rules.stream().map(o -> o.id).toList());
        assertEquals("inactive", out(result, "t:new").silenceReason);
        // t:a keeps its 0.5 but now takes the new spec's 0.125 step, giving 0.625.
        assertEquals(0.625f, out(result, "t:a").outputVolume);
        assertThrows(IllegalArgumentException.class,
                () -> engine.syncRules(List.of(rule("t:x").build(), rule("t:x").build())));
        assertTrue(out(tick(4), "t:new").active);
        events.clear();
        // resetFades drops every rule to inactive at zero volume without calling the listener.
        engine.resetFades();
        RuleOutput a = out(tick(5), "t:a");
        assertFalse(a.active);
        assertEquals(0f, a.outputVolume);
        assertEquals(List.of(), events);
    }

    /**
     * The base rule used everywhere: it plays t:loop, has one-tick stability and instant fades,
     * and holds while its id is in on. Tests override parts of it by chaining.
     */
    private RuleSpec.Builder rule(String id) {
        return RuleSpec.builder(id).sound("t:loop").stabilityTicks(1).fadePerTick(1f, 1f).when(c -> on.contains(id));
    }

    private boolean explode() {
        if (boom) throw new IllegalStateException("boom");
        return true;
    }

    /**
     * Evaluates conditions with one elapsed tick; the last argument is always null here.
     */
    private EvaluationResult tick(long tick) { return engine.tick(tick, ctx, true, 1, knobs, null); }

    /**
     * For single-rule tests; lets the caller skip evaluation and pass a larger elapsed count.
     */
    private RuleOutput first(long tick, boolean evaluate, int elapsed) {
        return engine.tick(tick, ctx, evaluate, elapsed, knobs, null).rules.get(0);
    }

    /**
     * orElseThrow fails the test if the rule is missing from the result.
     */
    private static RuleOutput out(EvaluationResult result, String id) {
        return result.rules.stream().filter(o -> o.id.equals(id)).findFirst().orElseThrow();
    }

    /**
     * Joins every winner's id, so two winners in one group would show up as a comma list instead
     * of a single id.
     */
    private static String winner(EvaluationResult result) {
        return String.join(",", result.rules.stream().filter(o -> o.groupWinner).map(o -> o.id).toList());
    }

    /**
     * Runs a fresh engine seeded 42, separate from the field's, through ticks 0 to 299 and records
     * the ticks at which each one-shot fired. An id that never fires gets no entry.
     */
    private Map<String, List<Long>> fireTicks(boolean xHolds, boolean withFixed) {
        Engine oneShots = new Engine(42);
        List<OneShotSpec> specs = new ArrayList<>(List.of(new OneShotSpec("t:x", "t:s", 2, 9, 1f, c -> xHolds),
                new OneShotSpec("t:y", "t:s", 2, 9, 1f, c -> true)));
        if (withFixed) specs.add(new OneShotSpec("t:z", "t:s", 5, 5, 1f, c -> true));
        oneShots.syncOneShots(specs);
        Map<String, List<Long>> fired = new HashMap<>();
        for (long t = 0; t < 300; t++) {
            for (OneShotFire fire : oneShots.tick(t, ctx, true, 1, knobs, null).oneShots) {
                fired.computeIfAbsent(fire.id, k -> new ArrayList<>()).add(t);
            }
        }
        return fired;
    }

    /** A player context where only what the engine itself reads can be set. */
    private static final class Ctx implements ContextView {
        /**
         * indoor and scoreFails are the only switches. The default score of 1 leaves a sensor rule
         * at full volume.
         */
        boolean indoor, scoreFails;
        double score = 1;
        @Override public int x() { return 0; }
        @Override public int y() { return 64; }
        @Override public int z() { return 0; }
        @Override public int blockLight() { return 0; }
        @Override public int skyLight() { return 15; }
        @Override public boolean canSeeSky() { return true; }
        @Override public boolean isRaining() { return false; }
        @Override public boolean isThundering() { return false; }
        @Override public long timeOfDay() { return 0; }
        @Override public String dimensionId() { return "minecraft:overworld"; }
        @Override public String biomeId() { return "minecraft:plains"; }
        @Override public boolean biomeHasTag(String tag) { return false; }
        @Override public boolean isUnderwater() { return false; }
        @Override public boolean isInWater() { return false; }
        @Override public double playerSpeed() { return 0; }
        @Override public boolean isIndoor() { return indoor; }
        @Override public boolean isDeepCave() { return false; }
        /**
         * Throws while scoreFails is set, which faults every rule that reads a sensor.
         */
        @Override public double score(String sensorId) {
            if (scoreFails) throw new IllegalStateException("sensor");
            return score;
        }
    }
}
