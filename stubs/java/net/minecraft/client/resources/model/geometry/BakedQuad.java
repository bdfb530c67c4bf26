// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/** One face of a block model: four corners, the side it faces and how it is tinted and shaded. */
public record BakedQuad(List<Vector3fc> positions, Direction direction, MaterialInfo materialInfo) {
    /** tintIndex -1 means untinted; a null shade direction means no directional shade. */
    public record MaterialInfo(int tintIndex, Direction shadeDirectionOverride) {
        public boolean isTinted() { return tintIndex >= 0; }
    }
}
