/*
 * Checks the model's building blocks: a paged list whose edits leave the source list and sibling
 * edits untouched and which reports the indices that differ, and schematic construction, which
 * refuses bad versions, names, sizes, positions, block ids and properties and keeps its own
 * unmodifiable copy of each property map.
 */
package dev.evneno.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evneno.model.Schematic.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ModelRulesTest {
    @Test
    void pagedListEditsCopyOnWrite() {
        var values = new ArrayList<String>();
        for (int i = 0; i < 2500; i++) values.add("v" + i);
        PagedList<String> list = PagedList.copyOf(values);
        // Copying a list that is already paged returns the same instance.
        assertSame(list, PagedList.copyOf(list));
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(2500));
        var unchanged = list.edit();
        unchanged.set(7, list.get(7));
        // Writing back the same element changes nothing, so build hands back the original list.
        assertSame(list, unchanged.build());

        // Two edits on the same page and one on the last (452-long) page; the original and a sibling edit keep their values.
        var edit = list.edit();
        edit.set(1030, "a");
        edit.set(1031, "b");
        edit.set(2499, "c");
        var next = edit.build();
        // Build finishes the editor; later writes throw.
        assertThrows(IllegalStateException.class, () -> edit.set(0, "late"));
        var sibling = list.edit();
        sibling.set(1030, "s");
        var other = sibling.build();
        // The original still holds its old values after both edits were built.
        assertEquals(List.of("v1030", "v1031", "v2499"), List.of(list.get(1030), list.get(1031), list.get(2499)));
        assertEquals(List.of("a", "b", "c", "s", "v1031"), List.of(next.get(1030), next.get(1031), next.get(2499), other.get(1030), other.get(1031)));

        var changed = new ArrayList<Integer>();
        // Comparing the two paged lists reports one index per changed element, here 1030, 1031 and
        // 2499.
        assertTrue(PagedList.changes(list, next, changed::add));
        assertEquals(List.of(1030, 1031, 2499), changed);
        changed.clear();
        // Plain lists compare entries by identity: an equal but distinct string counts as a change.
        var copy = new ArrayList<>(values);
        copy.set(3, new String("v3"));
        assertTrue(PagedList.changes(values, copy, changed::add));
        assertEquals(List.of(3), changed);
        // Lists of different sizes give false.
        assertFalse(PagedList.changes(list, values.subList(0, 10), changed::add));
    }

    @Test
    void schematicRejectsMalformedDataAndCopiesProperties() {
        var stone = new Entry(0, 0, 0, "minecraft:stone", Map.of());
        var nullValue = new HashMap<String, String>();
        nullValue.put("axis", null);
        // Each pair maps a fragment of the expected message to a construction that must be
        // refused.
        List<Map.Entry<String, Executable>> bad = List.of(
                Map.entry("Unsupported schematic version", () -> new Schematic(2, "a", 1, 1, 1, List.of(stone))),
                Map.entry("Name must be 1–64 characters", () -> new Schematic(1, " ", 1, 1, 1, List.of(stone))),
                Map.entry("Name must be 1–64 characters", () -> new Schematic(1, "n".repeat(65), 1, 1, 1, List.of(stone))),
                Map.entry("dimensions must be positive", () -> new Schematic(1, "a", 1, 0, 1, List.of(stone))),
                Map.entry("must contain blocks", () -> new Schematic(1, "a", 1, 1, 1, List.of())),
                Map.entry("outside schematic bounds", () -> new Schematic(1, "a", 2, 1, 1, List.of(new Entry(2, 0, 0, "minecraft:stone", Map.of())))),
                Map.entry("Invalid block state", () -> new Schematic(1, "a", 1, 1, 1, List.of(new Entry(0, 0, 0, "Minecraft:Stone", Map.of())))),
                Map.entry("Invalid property", () -> new Schematic(1, "a", 1, 1, 1, List.of(new Entry(0, 0, 0, "minecraft:oak_log", nullValue)))),
                Map.entry("Duplicate block position", () -> new Schematic(1, "a", 1, 1, 1, List.of(stone, stone))));
        // Checking the message as well makes each case fail for its own rule and not for some
        // earlier one.
        for (var c : bad)
            assertTrue(assertThrows(IllegalArgumentException.class, c.getValue()).getMessage().contains(c.getKey()), c.getKey());

        var properties = new HashMap<>(Map.of("axis", "y"));
        // Sixty-four characters is the longest accepted name; 65 was refused above.
        var log = new Schematic(1, "n".repeat(64), 2, 1, 1, List.of(new Entry(0, 0, 0, "minecraft:oak_log", properties),
                new Entry(1, 0, 0, "minecraft:oak_log", Map.of("axis", "x"))));
        // Changing the caller's map after construction must not reach the schematic.
        properties.put("axis", "z");
        assertEquals(Map.of("axis", "y"), log.blocks().getFirst().properties());
        assertThrows(UnsupportedOperationException.class, () -> log.blocks().getFirst().properties().put("axis", "z"));
        // Materials count blocks by id, so two oak logs with different axes count together.
        assertEquals(Map.of("minecraft:oak_log", 2), log.materials());
    }
}
