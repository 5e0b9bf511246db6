/*
 * Exercises RuleSpec.builder: a spec builds with no sound and no condition, build copies the duck
 * targets, and every invalid setting fails at build time.
 */
package com.brivozo.core.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class RuleSpecTest {
    @Test
    void buildsWithoutSoundOrConditionAndKeepsItsDuckTargets() {
        // Volume 0, fade rates 1 and 0 and duck gains 0.5 and 0 all sit inside the unit range the
        // cases below enforce.
        RuleSpec.Builder builder = RuleSpec.builder("t:a").volume(0f).fadePerTick(1f, 0f)
                .duck("*", 0.5f).duck("mod:ambient_*", 0f);
        RuleSpec spec = builder.build();
        // A duck added after build must not reach the built spec, so build copies the targets.
        builder.duck("t:x", 1f);
        assertArrayEquals(new String[] {"*", "mod:ambient_*"}, spec.duckTargets);
        assertFalse(spec.condition.test(null)); // never activates without when()
    }

    @Test
    void rejectsBadIdsConditionWindowsUnitsAndDuckTargets() {
        List<Supplier<RuleSpec.Builder>> bad = List.of(
                () -> RuleSpec.builder("nocolon"),
                () -> RuleSpec.builder("t:a").sound("T:loop"),
                () -> RuleSpec.builder("t:a").volumeScaleSensor("sensor"),
                () -> RuleSpec.builder("t:a").when(null),
                () -> RuleSpec.builder("t:a").stabilityTicks(1, 0),
                () -> RuleSpec.builder("t:a").volume(Float.NaN),
                () -> RuleSpec.builder("t:a").fadePerTick(1.5f, 0.1f),
                () -> RuleSpec.builder("t:a").fadePerTick(0.1f, -0.1f),
                () -> RuleSpec.builder("t:a").indoorMultiplier(2f),
                () -> RuleSpec.builder("t:a").duck("", 0.5f),
                () -> RuleSpec.builder("t:a").duck("mod:*_*", 0.5f),
                () -> RuleSpec.builder("t:a").duck("Mod:*", 0.5f),
                () -> RuleSpec.builder("t:a").duck("*", 1.5f));
        for (int i = 0; i < bad.size(); i++) {
            // The setters run here, outside assertThrows, so a setter that threw early would show
            // as an error; only build may throw, and the message names the failing case.
            RuleSpec.Builder builder = bad.get(i).get();
            assertThrows(IllegalArgumentException.class, builder::build, "case " + i);
        }
    }
}
