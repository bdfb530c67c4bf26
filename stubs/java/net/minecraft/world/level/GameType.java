// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level;

/**
 * Lacks Minecraft's ADVENTURE.
 */
public enum GameType { SURVIVAL, CREATIVE, SPECTATOR }
