// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.item;

/** A tab of the creative inventory; tabs are named by ResourceKey (see CreativeModeTabs). */
public class CreativeModeTab {}
