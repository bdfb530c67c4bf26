// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public record Camera(Vec3 position) {}
