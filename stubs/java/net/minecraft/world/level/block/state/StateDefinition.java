// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** Every state of one block: one per combination of its properties' values (properties sorted by name). */
public final class StateDefinition {
    /** Every state of every block, in creation order: a state's numeric id is its index here. */
    private static final List<BlockState> BY_ID = new ArrayList<>();
    private final Block owner;
    private final List<Property<?>> properties;
    private final int[] strides;
    private final List<BlockState> states;

    /**
     * Minecraft builds a definition through StateDefinition.Builder; this stub takes the
     * properties directly and numbers the states as it builds them.
     */
    public StateDefinition(Block owner, Property<?>... properties) {
        this.owner = owner;
        this.properties = Arrays.stream(properties).sorted(Comparator.comparing(Property::getName)).toList();
        strides = new int[this.properties.size()];
        int count = 1;
        for (int i = strides.length - 1; i >= 0; i--) {
            strides[i] = count;
            count *= this.properties.get(i).getPossibleValues().size();
        }
        List<BlockState> all = new ArrayList<>(count);
        for (int index = 0; index < count; index++) all.add(new BlockState(this, index, BY_ID.size() + index));
        states = List.copyOf(all);
        BY_ID.addAll(states);
    }

    /** The state's numeric id. */
    public static int idOf(BlockState state) { return state.id; }
    /** The state with this id, or null. */
    public static BlockState byId(int id) { return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : null; }

    public Block getOwner() { return owner; }
    public List<Property<?>> getProperties() { return properties; }
    public List<BlockState> getPossibleStates() { return states; }

    /** The block's property with this name, or null. */
    public Property<?> getProperty(String name) {
        for (Property<?> p : properties) if (p.getName().equals(name)) return p;
        return null;
    }

    int slot(Property<?> property) { return properties.indexOf(property); }

    /** Index of the value of properties[slot] in the state with this index. */
    int valueIndex(int stateIndex, int slot) {
        return stateIndex / strides[slot] % properties.get(slot).getPossibleValues().size();
    }

    BlockState with(int stateIndex, int slot, int valueIndex) {
        return states.get(stateIndex + (valueIndex - valueIndex(stateIndex, slot)) * strides[slot]);
    }
}
