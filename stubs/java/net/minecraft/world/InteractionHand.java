// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
