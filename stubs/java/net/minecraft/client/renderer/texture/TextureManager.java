// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The textures by id. An id never registered reads as a blank 16x16 texture, kept from then on. */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public TextureManager() { register(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas()); }

    public void register(Identifier id, AbstractTexture texture) {
        var old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, key -> new DynamicTexture(key::toString, new NativeImage(16, 16, true)));
    }

    public void release(Identifier id) {
        var old = textures.remove(id);
        if (old != null) old.close();
    }
}
