// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.item;

/** Item use cooldowns: no item here has one. */
public final class ItemCooldowns {
    public boolean isOnCooldown(ItemStack stack) { return false; }
}
