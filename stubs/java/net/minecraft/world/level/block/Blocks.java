// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.material.MapColor;

/** The game's blocks, registered in this order (which fixes the numeric state ids). */
public final class Blocks {
    /** One block per dye colour. */
    public record Dyed(Block white, Block magenta) {}

    /**
     * Only these blocks are registered, so from grass_block on the numeric state ids differ from
     * the game's, where many other blocks are registered in between.
     */
    public static final Block AIR = register("air", new AirBlock());
    public static final Block STONE = register("stone", new Block(MapColor.STONE));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(MapColor.GRASS));
    public static final Block DIRT = register("dirt", new Block(MapColor.DIRT));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(MapColor.WOOD));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(MapColor.WOOD));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(MapColor.WOOD));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(MapColor.WOOD));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(MapColor.WOOD));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(MapColor.WOOD));
    public static final Block OAK_SIGN = register("oak_sign", new SignBlock(MapColor.WOOD));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(MapColor.PLANT));
    public static final Block VINE = register("vine", new VineBlock(MapColor.PLANT));
    public static final Block RED_BED = register("red_bed", new BedBlock(MapColor.COLOR_RED));
    public static final Block CHEST = register("chest", new ChestBlock(MapColor.WOOD));
    public static final Block GLASS = register("glass", new Block(MapColor.NONE).noOcclusion());
    public static final Block BRICKS = register("bricks", new Block(MapColor.COLOR_RED));
    public static final Dyed WOOL = new Dyed(register("white_wool", new Block(MapColor.SNOW)),
            register("magenta_wool", new Block(MapColor.COLOR_MAGENTA)));
    public static final Block BARRIER = register("barrier", new Block(MapColor.NONE).noOcclusion());
    public static final Block END_PORTAL = register("end_portal", new EndPortalBlock());
    public static final Block END_GATEWAY = register("end_gateway", new EndGatewayBlock());
    public static final Block MOVING_PISTON = register("moving_piston", new MovingPistonBlock());

    private Blocks() {}

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
