// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndGatewayBlock;
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.block.piston.MovingPistonBlock;

/** The game's items: a few plain ones, then a BlockItem under each block's id (except air, portals, moving piston). */
public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item COMPARATOR = register("comparator", new Item.Properties());
    public static final Item PAPER = register("paper", new Item.Properties());

    static {
        Object blocksLoaded = Blocks.AIR;
        // Each remaining registered block gets a plain BlockItem under its own id, unlike
        // Minecraft, which declares block items one by one, so some blocks, water for one, have no
        // item there.
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block instanceof AirBlock || block instanceof EndPortalBlock || block instanceof EndGatewayBlock
                    || block instanceof MovingPistonBlock) continue;
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            BuiltInRegistries.ITEM.register(id, new BlockItem(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
        }
    }

    public static final Item BARRIER = Item.byBlock(Blocks.BARRIER);
    public static final Item BRICKS = Item.byBlock(Blocks.BRICKS);
    public static final Item CHEST = Item.byBlock(Blocks.CHEST);

    private Items() {}

    private static Item register(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return BuiltInRegistries.ITEM.register(key.identifier(), new Item(properties.setId(key)));
    }
}
