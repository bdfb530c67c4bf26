/*
 * Converts between live block states and schematic entries. encode records the registry id and
 * every property as its string name. decode reverses this and throws IllegalArgumentException for
 * anything it cannot map. resolve wraps decode and returns a placeholder state plus the error text
 * instead of throwing.
 */
package dev.evneno.client;

import dev.evneno.model.Schematic;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

final class BlockStates {
    static Schematic.Entry encode(BlockState state, int x, int y, int z) {
        // A TreeMap keeps property names sorted, so equal states always encode with the same
        // property order.
        Map<String, String> props = new TreeMap<>();
        state.getProperties().forEach(p -> props.put(p.getName(), name(state, p)));
        return new Schematic.Entry(x, y, z, BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), props);
    }

    private static <T extends Comparable<T>> String name(BlockState state, Property<T> p) {
        return p.getName(state.getValue(p));
    }

    static BlockState decode(Schematic.Entry entry) {
        // A few older block ids are renamed to their current ids before the registry lookup.
        String block = switch (entry.block()) {
            case "minecraft:chain" -> "minecraft:iron_chain";
            case "minecraft:grass" -> "minecraft:short_grass";
            case "minecraft:grass_path" -> "minecraft:dirt_path";
            default -> entry.block();
        };
        Identifier id = Identifier.tryParse(block);
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id))
            throw new IllegalArgumentException("Unknown block: " + (id == null ? block : id));
        BlockState state = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
        // Air is refused, so every decoded state is a real block.
        if (state.isAir())
            throw new IllegalArgumentException("Air entries are not supported");
        // Properties are applied one at a time on top of the default state. Properties the entry
        // does not list keep their default values.
        for (var p : entry.properties().entrySet()) {
            Property<?> property = state.getBlock().getStateDefinition().getProperty(p.getKey());
            if (property == null)
                throw new IllegalArgumentException("Unknown property: " + p.getKey());
            state = with(state, property, p.getValue());
        }
        return state;
    }

    record Resolution(BlockState state, String issue) {}

    static Resolution resolve(Schematic.Entry entry) {
        try { return new Resolution(decode(entry), null); }
        catch (IllegalArgumentException unavailable) {
            // Any decode failure becomes default magenta wool, and the issue holds the message,
            // for example "Unknown block: ..." or "Invalid property value: ...".
            return new Resolution(Blocks.WOOL.magenta().defaultBlockState(), unavailable.getMessage());
        }
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException("Invalid property value: " + value)));
    }
}
