/*
 * Holds the layout and ordering math for the extensions menu, with no rendering of its own. It
 * sorts entries for display, finds the y position where the button list starts, works out how many
 * buttons fit on one page, and counts the pages a list needs. pageSize relies on extensionListTop
 * for the list start, and its result is meant to be the page size passed to pageCount.
 */
package com.brivozo.core.menu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ExtensionMenuModel {
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 4;
    private static final int LIST_TOP = 48;
    private static final int MESSAGE_LIST_TOP = 60;
    /**
     * Extra offset added to the list top when the core settings row is shown above the extensions.
     */
    private static final int CORE_ENTRY_STRIDE = 24;
    /**
     * Height kept free below the list, so buttons never overlap the footer.
     */
    private static final int FOOTER_HEIGHT = 58;

    private ExtensionMenuModel() {
    }

    /** Sorted by case-insensitive name; the namespace breaks ties so the order stays stable. */
    public static <T> List<Entry<T>> visibleEntries(Collection<Entry<T>> entries) {
        // Copies into a new list so sorting leaves the caller's collection untouched; the sorted
        // copy is returned wrapped as unmodifiable.
        List<Entry<T>> visible = new ArrayList<>();
        for (Entry<T> entry : entries) {
            visible.add(entry);
        }
        Collections.sort(visible, new Comparator<Entry<T>>() {
            @Override
            public int compare(Entry<T> left, Entry<T> right) {
                int byName = String.CASE_INSENSITIVE_ORDER.compare(left.sortName(), right.sortName());
                // Ties are broken by the case-sensitive namespace, so entries with the same name
                // still come out in one fixed order.
                return byName != 0 ? byName : left.namespace.compareTo(right.namespace);
            }
        });
        return Collections.unmodifiableList(visible);
    }

    public static int buttonStride() {
        return BUTTON_HEIGHT + BUTTON_GAP;
    }

    public static int pageSize(int screenHeight, boolean showMessage) {
        return pageSize(screenHeight, showMessage, false);
    }

    public static int pageSize(int screenHeight, boolean showMessage, boolean showCoreSettings) {
        int listTop = extensionListTop(showMessage, showCoreSettings);
        // Example: a screen height of 240 with no message and no core row gives a list top of 48
        // and 240 - 58 - 48 = 134 pixels of available height.
        int availableHeight = screenHeight - FOOTER_HEIGHT - listTop;
        // When even one button does not fit, this still returns 1 rather than 0, so pageCount
        // never rejects the result.
        if (availableHeight < BUTTON_HEIGHT) {
            return 1;
        }
        // One gap is added back because the last button has no gap after it; for 134 pixels, (134
        // + 4) / 24 = 5 buttons, which take 5*20 + 4*4 = 116 pixels.
        return Math.max(1, (availableHeight + BUTTON_GAP) / buttonStride());
    }

    public static int extensionListTop(boolean showMessage, boolean showCoreSettings) {
        int top = showMessage ? MESSAGE_LIST_TOP : LIST_TOP;
        return showCoreSettings ? top + CORE_ENTRY_STRIDE : top;
    }

    public static int pageCount(int itemCount, int pageSize) {
        if (pageSize < 1) throw new IllegalArgumentException("page size must be positive");
        // Ceiling division: 11 items at 5 per page gives (11 + 4) / 5 = 3 pages, and an empty list
        // still reports 1 page.
        return Math.max(1, (itemCount + pageSize - 1) / pageSize);
    }

    public static final class Entry<T> {
        public final String namespace;
        public final String displayName;
        public final boolean enabled;
        public final boolean apiSupported;
        public final boolean hasConfigScreen;
        public final T value;

        public Entry(String namespace, String displayName, boolean enabled, boolean apiSupported,
                     boolean hasConfigScreen, T value) {
            if (namespace == null || namespace.isEmpty()) throw new IllegalArgumentException("namespace must not be empty");
            this.namespace = namespace;
            // A null display name becomes empty, so sortName falls back to the namespace for
            // ordering.
            this.displayName = displayName == null ? "" : displayName;
            this.enabled = enabled;
            this.apiSupported = apiSupported;
            this.hasConfigScreen = hasConfigScreen;
            this.value = value;
        }

        public String sortName() {
            return displayName.isEmpty() ? namespace : displayName;
        }
    }
}
