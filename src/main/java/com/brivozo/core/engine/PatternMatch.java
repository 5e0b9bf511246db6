package com.brivozo.core.engine;

/**
 * Id pattern matching for duck targets: {@code "*"}, an exact id, or a pattern with a single '*'
 * anywhere (e.g. {@code "minecraft:*"}). A '*' matches any (possibly empty) run of characters.
 */
public final class PatternMatch {
    private PatternMatch() {}

    public static boolean matches(String pattern, String id) {
        // A null pattern or a null id never matches.
        if (pattern == null || id == null) return false;
        if ("*".equals(pattern) || pattern.equals(id)) return true;
        int star = pattern.indexOf('*');
        if (star < 0 || pattern.indexOf('*', star + 1) >= 0) return false; // one '*' max, else no match
        String prefix = pattern.substring(0, star);
        String suffix = pattern.substring(star + 1);
        // The length check stops prefix and suffix from overlapping: "ab*ba" does not match "aba".
        return id.length() >= prefix.length() + suffix.length()
                && id.startsWith(prefix) && id.endsWith(suffix);
    }
}
