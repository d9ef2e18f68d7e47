/*
 * Checks that the AotMenu list file round-trips a saved order in each of its load forms: index to
 * id, id to index, and a slot array filled only with ids the caller passes in. The order helper
 * turns ids into a map from id to position, the form that both saveListIndex and the filtered
 * loader take.
 */
package com.almero.server.aot.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AotListFileTest {

    private static HashMap<String, Integer> order(String... ids) {
        HashMap<String, Integer> order = new HashMap<>();
        for (int i = 0; i < ids.length; i++) {
            order.put(ids[i], i);
        }
        return order;
    }

    @Test
    public void savedOrderLoadsInEveryForm() {
        AotListFile file = new AotListFile(RuntimeEnvironment.getApplication(), "AotMenu");
        // A file never written loads nothing and returns false.
        assertFalse(file.loadListIndex(new HashMap<Integer, String>()));

        file.saveListIndex(order("a/.A", "b/.B", "c/.C"));

        HashMap<Integer, String> byIndex = new HashMap<>();
        assertTrue(file.loadListIndex(byIndex));
        assertEquals(Map.of(0, "a/.A", 1, "b/.B", 2, "c/.C"), byIndex);

        HashMap<String, Integer> byId = new HashMap<>();
        assertTrue(file.loadListIndex(byId, true));
        assertEquals(order("a/.A", "b/.B", "c/.C"), byId);

        // Only ids the caller knows fill the slots, and only slots below the count.
        String[] tags = new String[2];
        // Slots follow the saved index, not the caller's map values: b maps to 0 in the filter but
        // lands in slot 1, and c, saved at index 2, is past the two-slot count and dropped.
        assertTrue(file.loadListIndex(tags, tags.length, order("b/.B", "a/.A", "c/.C")));
        assertArrayEquals(new String[] {"a/.A", "b/.B"}, tags);
        tags = new String[3];
        // An id missing from the filter leaves its slot null; here b, saved at index 1, is
        // skipped.
        file.loadListIndex(tags, tags.length, order("a/.A", "c/.C"));
        assertArrayEquals(new String[] {"a/.A", null, "c/.C"}, tags);

        // A different file name is a separate store, so it holds nothing and the load returns
        // false.
        assertFalse(new AotListFile(RuntimeEnvironment.getApplication(), "AotMenuSecure")
                .loadListIndex(new String[3], 3, order("a/.A")));
    }
}
