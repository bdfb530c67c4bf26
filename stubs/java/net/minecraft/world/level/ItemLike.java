// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something that stands for an item: an item itself or a block. */
public interface ItemLike {
    Item asItem();
}
