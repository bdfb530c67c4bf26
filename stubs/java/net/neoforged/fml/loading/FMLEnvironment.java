// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    public static Dist getDist() { return dist; }
}
