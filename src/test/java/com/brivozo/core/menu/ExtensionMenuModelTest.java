/*
 * Tests ExtensionMenuModel's static helpers: visibleEntries sorts menu entries without changing
 * its argument, extensionListTop and pageSize lay out the list in pixels, and pageCount splits
 * items into pages.
 */
package com.brivozo.core.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.brivozo.core.menu.ExtensionMenuModel.Entry;

class ExtensionMenuModelTest {
    @Test
    void sortsByNameIgnoringCaseThenByNamespaceLeavingTheInputAlone() {
        List<Entry<String>> input = new ArrayList<>();
        // Each row is a namespace and a name; the three flags are all true and the value repeats
        // the namespace.
        for (String[] e : new String[][] {{"zz", "beta"}, {"b", "Alpha"}, {"c", ""}, {"alpha", null}, {"B", "alpha"}}) {
            input.add(new Entry<>(e[0], e[1], true, true, true, e[0]));
        }
        List<Entry<String>> before = new ArrayList<>(input);
        // alpha, with a null name, lands among the two entries named alpha, so it sorts as its
        // namespace; ties compare namespaces with case, putting B before alpha and b.
        assertEquals(List.of("B", "alpha", "b", "zz", "c"),
                ExtensionMenuModel.visibleEntries(input).stream().map(e -> e.namespace).toList());
        assertEquals(before, input);
        assertThrows(IllegalArgumentException.class, () -> new Entry<>("", "x", true, true, true, "x"));
    }

    @Test
    void pageHoldsTheWholeButtonsBelowItsListTopAndAtLeastOne() {
        assertEquals(84, ExtensionMenuModel.extensionListTop(true, true));
        assertEquals(5, ExtensionMenuModel.pageSize(222, false)); // 116 px: no gap after the last
        // One pixel short of the 116 px that five buttons need, so only four fit.
        assertEquals(4, ExtensionMenuModel.pageSize(221, false));
        assertEquals(4, ExtensionMenuModel.pageSize(222, true)); // list at 60
        assertEquals(4, ExtensionMenuModel.pageSize(222, false, true)); // list at 72
        // Even when no button fits, the page size stays 1.
        assertEquals(1, ExtensionMenuModel.pageSize(50, true, true));
    }

    @Test
    void pageCountRoundsUpWithOnePageForNoItems() {
        assertEquals(3, ExtensionMenuModel.pageCount(11, 5));
        assertEquals(2, ExtensionMenuModel.pageCount(10, 5));
        // Zero items still give one page.
        assertEquals(1, ExtensionMenuModel.pageCount(0, 5));
        assertThrows(IllegalArgumentException.class, () -> ExtensionMenuModel.pageCount(3, 0));
    }
}
