// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.inventory;

/** A click on a menu slot; SWAP exchanges the slot with the hotbar slot given as the button. */
public enum ContainerInput { SWAP }
