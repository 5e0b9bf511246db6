/*
 * Tests AcousticCompositor.compose, which keeps the modifiers that apply to a source described by
 * AudioSourceTraits, orders them, and folds them into one ComposedAudio with the applied ids, a
 * combined gain and one delay with its owner.
 */
package com.brivozo.core.engine.acoustics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class AcousticCompositorTest {
    /**
     * Each modifier carries the same fixed values, one of them a 0.5 high-frequency gain, as the
     * product of three below shows.
     */
    private static AcousticModifier mod(String id, String owner, int priority, int delay) {
        return new AcousticModifier(id, owner, priority, 1f, .5f, .5f, 0f, delay);
    }

    private static final AcousticModifier PAUSE = mod("ambicore:pause_muffle", "ambicore", 0, 0);
    private static final AcousticModifier AIR = mod("ambicore:air_absorption", "ambicore", 0, 0);
    private static final AcousticModifier DELAY = mod("ambicore:sound_delay", "ambicore", 0, 5);
    private static final AcousticModifier RAIN = mod("rainmod:storm", "rainmod", 0, 0);

    private static List<String> applied(AudioSourceTraits source) {
        return new AcousticCompositor().compose(source, List.of(PAUSE, AIR, DELAY, RAIN)).appliedModifiers;
    }

    @Test
    void exemptsSourcesByKindAndForeignModifiersOutsideTheirNamespace() {
        // With no exemption flag and namespace rainmod, all four apply, including rainmod:storm,
        // whose namespace matches the source.
        assertEquals(List.of("ambicore:air_absorption", "ambicore:pause_muffle", "ambicore:sound_delay", "rainmod:storm"),
                applied(new AudioSourceTraits(false, false, false, false, "rainmod")));
        assertEquals(List.of(), applied(new AudioSourceTraits(true, false, false, false, "rainmod")));
        List<String> ambicoreOnly = List.of("ambicore:air_absorption", "ambicore:pause_muffle", "ambicore:sound_delay");
        // A source of another namespace, or with none given, gets only the ambicore modifiers.
        assertEquals(ambicoreOnly, applied(new AudioSourceTraits(false, false, false, false, "minecraft")));
        assertEquals(ambicoreOnly, applied(new AudioSourceTraits(false, false, false, false)));
        // The second flag keeps only pause muffle, the third only sound delay, and the fourth
        // drops sound delay.
        assertEquals(List.of("ambicore:pause_muffle"), applied(new AudioSourceTraits(false, true, false, false, "rainmod")));
        assertEquals(List.of("ambicore:sound_delay"), applied(new AudioSourceTraits(false, false, true, false, "ambicore")));
        assertEquals(List.of("ambicore:air_absorption", "ambicore:pause_muffle"),
                applied(new AudioSourceTraits(false, false, false, true, "minecraft")));
    }

    @Test
    void ordersByPriorityThenIdMultipliesGainsAndATiedDelayKeepsTheFirstOwner() {
        List<AcousticModifier> input = new ArrayList<>(Arrays.asList(mod("rainmod:a", "rainmod", 0, 8),
                mod("ambicore:c", "ambicore", 5, 3), mod("ambicore:b", "ambicore", 0, 8)));
        ComposedAudio out = new AcousticCompositor().compose(new AudioSourceTraits(false, false, false, false, "rainmod"), input);
        // ambicore:c has priority 5 and goes first though its id sorts last; b and a tie at 0 and
        // follow by id.
        assertEquals(List.of("ambicore:c", "ambicore:b", "rainmod:a"), out.appliedModifiers);
        assertEquals(8, out.delayTicks);
        // Both b and a ask for 8 ticks; the owner is ambicore, first in applied order, not
        // rainmod, first in the input.
        assertEquals("ambicore", out.delayOwner);
        assertEquals(.125f, out.lowPassGainHF, 1e-6);
        // compose must leave the caller's list in its order.
        assertEquals("rainmod:a", input.get(0).id);
        input.add(null);
        assertThrows(IllegalArgumentException.class,
                () -> new AcousticCompositor().compose(new AudioSourceTraits(false, false, false, false), input));
    }
}
