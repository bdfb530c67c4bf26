// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * A flat world: block states per position (air elsewhere), the players in it, game time. Chunks within 4 of a
 * player of this level are loaded, and so is every chunk asked for through getChunk.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    private static final int LOAD_RADIUS = 4;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Set<Long> forcedChunks = new HashSet<>();
    private final ChunkSource chunkSource = this::chunkLoaded;
    private final WorldBorder worldBorder = new WorldBorder();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private final CardinalLighting cardinalLighting = new CardinalLighting();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    /** Advances the game time by one tick. */
    public void tickTime() { gameTime++; }
    /** The players in this level (live list: add a player to it when they enter). */
    public List<Player> players() { return players; }

    /**
     * Both are fixed here for every dimension; Minecraft takes them from the dimension type.
     */
    public int getMinY() { return -64; }
    public int getHeight() { return 384; }
    /**
     * An x or z of -30,000,000 is out of bounds here, while Minecraft allows -30,000,000 up to
     * 29,999,999.
     */
    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= getMinY() && pos.getY() < getMinY() + getHeight()
                && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public boolean mayInteract(Player player, BlockPos pos) { return true; }

    /** Every stored (non-air) block: the launcher saves and syncs the world from it. */
    public Map<BlockPos, BlockState> blocks() { return java.util.Collections.unmodifiableMap(blocks); }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /** Stores the state; when it changed, reports it through sendBlockUpdated and returns true. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!isInWorldBounds(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos.immutable(), state);
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    /** A block changed; the server level sends it to its players. */
    public void sendBlockUpdated(BlockPos pos, BlockState previous, BlockState next, int flags) {}

    /** Neighbour updates: nothing in this world reacts to them. */
    public void updateNeighborsAt(BlockPos pos, Block block) {}

    public ChunkSource getChunkSource() { return chunkSource; }

    private boolean chunkLoaded(int x, int z) {
        if (forcedChunks.contains(ChunkPos.pack(x, z))) return true;
        for (Player p : players) {
            if (Math.abs(((int) Math.floor(p.getX()) >> 4) - x) <= LOAD_RADIUS
                    && Math.abs(((int) Math.floor(p.getZ()) >> 4) - z) <= LOAD_RADIUS) return true;
        }
        return false;
    }

    /** The chunk's handle (the same object every time); loads the chunk if it was not. */
    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.pack(x, z);
        if (!chunkLoaded(x, z)) forcedChunks.add(key);
        return chunks.computeIfAbsent(key, k -> new LevelChunk());
    }
    public LevelChunk getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** False only when a colliding state's full cell would overlap the context's player. */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        if (state.isAir() || !state.getBlock().hasCollision() || context.player() == null) return true;
        return !context.player().getBoundingBox().intersects(new AABB(pos));
    }

    /** Walks the ray cell by cell; the first non-air block counts as a full cube. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), d = context.getTo().subtract(from);
        BlockPos start = BlockPos.containing(from);
        if (!getBlockState(start).isAir())
            return new BlockHitResult(from, Direction.getApproximateNearest(-d.x, -d.y, -d.z), start, true);
        int x = start.getX(), y = start.getY(), z = start.getZ();
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tx = next(from.x, x, d.x), ty = next(from.y, y, d.y), tz = next(from.z, z, d.z);
        double dx = d.x == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d.x);
        double dy = d.y == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d.y);
        double dz = d.z == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d.z);
        while (true) {
            double t;
            Direction face;
            if (tx <= ty && tx <= tz) { t = tx; x += sx; tx += dx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; y += sy; ty += dy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; z += sz; tz += dz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
            if (t > 1) break;
            BlockPos pos = new BlockPos(x, y, z);
            if (!getBlockState(pos).isAir()) return new BlockHitResult(from.add(d.scale(t)), face, pos, false);
        }
        return BlockHitResult.miss(context.getTo(), Direction.getApproximateNearest(d.x, d.y, d.z), BlockPos.containing(context.getTo()));
    }

    /** Ray fraction at which the coordinate first crosses a cell boundary. */
    private static double next(double origin, int cell, double delta) {
        if (delta == 0) return Double.POSITIVE_INFINITY;
        return (delta > 0 ? cell + 1 - origin : origin - cell) / Math.abs(delta);
    }

    public LevelLightEngine getLightEngine() { return lightEngine; }
    public CardinalLighting cardinalLighting() { return cardinalLighting; }
    /** Biome tint at a position: plain white. */
    public int getBlockTint(BlockPos pos, ColorResolver resolver) { return 0xFFFFFF; }
}
