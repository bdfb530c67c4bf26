// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology { QUADS, LINES }
