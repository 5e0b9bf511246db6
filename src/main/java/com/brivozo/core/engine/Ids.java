/*
 * Checks a string against the id rule in one pass over its characters, after first finding its
 * single colon; it holds no state.
 */
package com.brivozo.core.engine;

/**
 * Validation of {@code namespace:path} ids. The engine uses no Minecraft types, so the id rules
 * live here: exactly one colon with text on both sides, a namespace of {@code a-z 0-9 _ . -} and a
 * path of the same characters plus {@code /}.
 */
public final class Ids {
    private Ids() {}

    public static boolean isValid(String id) {
        // Null is never valid; callers pass it on purpose instead of building "null:...".
        if (id == null) return false;
        int separator = id.indexOf(':');
        // Rejects ":x" (colon first), "x:" (colon last), "a:b:c" (first and last colon differ) and
        // strings with no colon, where indexOf returns -1.
        if (separator <= 0 || separator == id.length() - 1 || separator != id.lastIndexOf(':')) return false;
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (i == separator) continue;
            // The slash counts only after the colon, so "a:b/c" passes while "a/b:c" fails;
            // upper-case letters are never allowed.
            boolean allowed = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-'
                    || (c == '/' && i > separator);
            if (!allowed) return false;
        }
        return true;
    }
}
