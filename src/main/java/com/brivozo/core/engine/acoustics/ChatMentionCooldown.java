/*
 * Decides whether a chat line should trigger the mention sound, then holds further triggers off
 * for a number of ticks. shouldNotify arms the countdown, tick must be called once per game tick
 * to drain it, and reset clears it at once. All three synchronize on the instance because they
 * share remainingTicks.
 */
package com.brivozo.core.engine.acoustics;

/** Tick-based local anti-spam state for the chat mention sound. */
public final class ChatMentionCooldown {
    private int remainingTicks;

    public synchronized boolean shouldNotify(String message, String localPlayerName,
                                             int cooldownTicks) {
        // A running cooldown is checked first, so a mention that arrives while it is above zero is
        // dropped without rearming it.
        if (remainingTicks > 0 || !containsWholeName(message, localPlayerName)) return false;
        remainingTicks = AcousticBounds.cooldownTicks(cooldownTicks);
        return true;
    }

    public synchronized void tick() {
        if (remainingTicks > 0) remainingTicks--;
    }

    public synchronized void reset() {
        remainingTicks = 0;
    }

    public static boolean containsWholeName(String message, String localPlayerName) {
        if (message == null || localPlayerName == null || localPlayerName.isEmpty()) return false;
        // Tries every start offset case-insensitively and keeps scanning past a match that fails
        // the boundary test. For the name Alex, 'Alexander, alex!' is rejected at offset 0 (next
        // char 'a') but accepted at offset 11. When the message is shorter than the name, the loop
        // never runs and the result is false.
        for (int i = 0; i <= message.length() - localPlayerName.length(); i++) {
            if (!message.regionMatches(true, i, localPlayerName, 0, localPlayerName.length())) {
                continue;
            }
            int end = i + localPlayerName.length();
            boolean leftBreak = i == 0 || !isWordCharacter(message.charAt(i - 1));
            boolean rightBreak = end == message.length() || !isWordCharacter(message.charAt(end));
            if (leftBreak && rightBreak) return true;
        }
        return false;
    }

    private static boolean isWordCharacter(char character) {
        return Character.isLetterOrDigit(character) || character == '_';
    }
}
