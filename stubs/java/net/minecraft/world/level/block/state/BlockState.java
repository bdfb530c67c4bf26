// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One state of a block; every state exists once, so states compare by identity. */
public final class BlockState {
    private final StateDefinition definition;
    private final int index;
    final int id;

    BlockState(StateDefinition definition, int index, int id) {
        this.definition = definition;
        this.index = index;
        this.id = id;
    }

    public Block getBlock() { return definition.getOwner(); }
    public boolean is(Block block) { return getBlock() == block; }
    public boolean isAir() { return getBlock().isAir(); }
    public List<Property<?>> getProperties() { return definition.getProperties(); }
    public boolean hasProperty(Property<?> property) { return definition.slot(property) >= 0; }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        int slot = definition.slot(property);
        if (slot < 0) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + getBlock());
        return property.getPossibleValues().get(definition.valueIndex(index, slot));
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        int slot = definition.slot(property);
        if (slot < 0) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + getBlock());
        int valueIndex = property.getPossibleValues().indexOf(value);
        if (valueIndex < 0) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + getBlock());
        return definition.with(index, slot, valueIndex);
    }

    public boolean canBeReplaced() { return getBlock().isReplaceable(); }
    public boolean canBeReplaced(BlockPlaceContext context) { return getBlock().canBeReplaced(this, context); }
    /**
     * Always true in this stub, even for a door or sign with nothing under it; in the game the
     * block decides whether it can stay at the position.
     */
    public boolean canSurvive(Level level, BlockPos pos) { return true; }
    public BlockState rotate(Rotation rotation) { return getBlock().rotate(this, rotation); }
    /** Nothing in this world depends on its neighbours' shapes, so neighbours stay as they are. */
    public void updateNeighbourShapes(Level level, BlockPos pos, int flags) {}

    public VoxelShape getShape(Level level, BlockPos pos) { return getBlock().getShape(this); }
    public boolean isCollisionShapeFullBlock(Level level, BlockPos pos) {
        return getBlock().hasCollision() && getBlock().getShape(this) == Shapes.block();
    }
    public boolean canOcclude() { return getBlock().occludes() && getBlock().getShape(this) == Shapes.block(); }
    /**
     * Always empty in this stub, even when waterlogged is true; in the game a waterlogged state
     * reports water.
     */
    public FluidState getFluidState() { return FluidState.EMPTY; }
    public MapColor getMapColor(Level level, BlockPos pos) { return getBlock().getMapColor(); }
    /** A number derived from the position, for picking model variants. */
    public long getSeed(BlockPos pos) {
        long seed = pos.getX() * 3129871L ^ pos.getZ() * 116129781L ^ pos.getY();
        return seed * seed * 42317861L + seed * 11L >> 16;
    }

    /** e.g. minecraft:oak_stairs[facing=east,half=bottom,shape=straight,waterlogged=false] */
    @Override public String toString() {
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(getBlock()));
        if (getProperties().isEmpty()) return id;
        StringJoiner values = new StringJoiner(",", "[", "]");
        for (Property<?> p : getProperties()) values.add(p.getName() + "=" + name(p));
        return id + values;
    }

    private <T extends Comparable<T>> String name(Property<T> property) { return property.getName(getValue(property)); }
}
