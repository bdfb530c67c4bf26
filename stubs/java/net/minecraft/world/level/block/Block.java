// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A kind of block. Its states are built from the properties given to the constructor (booleans default to false,
 * other properties to their first value); every state gets a global numeric id when the block is created.
 */
public class Block implements ItemLike {
    public static final int UPDATE_ALL = 3;

    private final MapColor mapColor;
    private final StateDefinition stateDefinition;
    private BlockState defaultState;
    private boolean occludes = true;
    private boolean collides = true;
    private boolean replaceable;

    public Block(MapColor mapColor, Property<?>... properties) {
        this.mapColor = mapColor;
        stateDefinition = new StateDefinition(this, properties);
        BlockState state = stateDefinition.getPossibleStates().getFirst();
        for (Property<?> p : properties) if (p instanceof BooleanProperty b) state = state.setValue(b, false);
        defaultState = state;
    }

    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    /** Light passes through (glass, leaves, non-cube shapes). */
    protected Block noOcclusion() { occludes = false; return this; }
    /** Players walk through it (air, vines, signs). */
    protected Block noCollision() { collides = false; return this; }
    /** Placing a block there simply replaces it (air, vines). */
    protected Block replaceable() { replaceable = true; return this; }

    public final BlockState defaultBlockState() { return defaultState; }
    public final StateDefinition getStateDefinition() { return stateDefinition; }
    public boolean isAir() { return false; }
    public boolean occludes() { return occludes; }
    public boolean hasCollision() { return collides; }
    public boolean isReplaceable() { return replaceable; }
    public MapColor getMapColor() { return mapColor; }
    public VoxelShape getShape(BlockState state) { return Shapes.block(); }

    public static int getId(BlockState state) {
        BuiltInRegistries.bootstrap();
        return state == null ? 0 : StateDefinition.idOf(state);
    }

    /** The state with this id; air for an unknown id. */
    public static BlockState stateById(int id) {
        BuiltInRegistries.bootstrap();
        BlockState state = StateDefinition.byId(id);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** The block's item, or Items.AIR when it has none. */
    @Override public Item asItem() {
        BuiltInRegistries.bootstrap();
        return Item.byBlock(this);
    }

    /** The block's English name, e.g. "Oak Stairs" for minecraft:oak_stairs. */
    public Component getName() {
        // This builds an English name from the id path; the game's Block.getName returns a
        // translatable component instead.
        String path = BuiltInRegistries.BLOCK.getKey(this).getPath();
        return Component.literal(Arrays.stream(path.split("_"))
                .map(w -> w.substring(0, 1).toUpperCase(Locale.ROOT) + w.substring(1)).collect(Collectors.joining(" ")));
    }

    /** The state placed from this context, or null when it cannot go there. */
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    /** Called after the block was placed by an item (two-part blocks place their other part here). */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, Player placer, ItemStack stack) {}

    /** A replaceable block gives way to any other block's item. */
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return replaceable && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(asItem()));
    }

    /** Neighbours don't change a block's shape in this world. */
    public static BlockState updateFromNeighbourShapes(BlockState state, Level level, BlockPos pos) { return state; }

    /** Turns facings, axes, sign rotations and the four side flags (vines) by the rotation. */
    public BlockState rotate(BlockState state, Rotation rotation) {
        // The game's base rotate returns the state unchanged and each block type turns its own
        // properties; here every block is turned by this shared code.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
        if (state.hasProperty(BlockStateProperties.AXIS) && rotation.ordinal() % 2 == 1) {
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            state = state.setValue(BlockStateProperties.AXIS,
                    axis == Direction.Axis.X ? Direction.Axis.Z : axis == Direction.Axis.Z ? Direction.Axis.X : axis);
        }
        if (state.hasProperty(BlockStateProperties.ROTATION_16))
            state = state.setValue(BlockStateProperties.ROTATION_16,
                    (state.getValue(BlockStateProperties.ROTATION_16) + 4 * rotation.ordinal()) % 16);
        BooleanProperty[] sides = {BlockStateProperties.NORTH, BlockStateProperties.EAST,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST};
        if (Arrays.stream(sides).allMatch(state::hasProperty)) {
            boolean[] old = new boolean[4];
            for (int i = 0; i < 4; i++) old[i] = state.getValue(sides[i]);
            for (int i = 0; i < 4; i++) state = state.setValue(sides[(i + rotation.ordinal()) % 4], old[i]);
        }
        return state;
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
