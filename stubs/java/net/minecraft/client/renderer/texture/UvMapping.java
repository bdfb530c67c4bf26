// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Maps a model's 0..1 texture coordinates into a region of a larger texture. */
public interface UvMapping {
    VertexConsumer wrap(VertexConsumer consumer);
}
