// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.Identifier;

/** Resources are read from the class path, as assets/<namespace>/<path>. */
public class ResourceManager {
    public InputStream open(Identifier id) throws IOException {
        InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream("assets/" + id.getNamespace() + "/" + id.getPath());
        if (in == null) throw new IOException("No resource " + id);
        return in;
    }
}
