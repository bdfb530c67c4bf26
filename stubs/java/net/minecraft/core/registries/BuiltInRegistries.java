// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);

    private BuiltInRegistries() {}

    /** Makes sure the game's blocks and items are registered (loading Items loads Blocks first). */
    public static void bootstrap() {
        Object loaded = Items.AIR;
    }
}
