// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.util;

/** A value with a lowercase name as written in block states, e.g. facing=east. */
public interface StringRepresentable {
    String getSerializedName();
}
