// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/** A kind of item; a plain item does nothing when used on a block. */
public class Item implements ItemLike {
    /** Each block's item (filled by BlockItem). */
    static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    public static class Properties {
        private int maxStackSize = 64;

        /**
         * The id is ignored here, while Minecraft's item fails to construct without it.
         */
        public Properties setId(ResourceKey<Item> id) { return this; }
        public Properties stacksTo(int maxStackSize) { this.maxStackSize = maxStackSize; return this; }
    }

    private final int maxStackSize;

    public Item(Properties properties) { maxStackSize = properties.maxStackSize; }

    /** The block's item, or AIR when it has none. */
    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    @Override public Item asItem() { return this; }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
