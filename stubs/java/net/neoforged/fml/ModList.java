// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** Filled by the launcher with the ids of the mods it loaded. */
    public final Set<String> ids = new HashSet<>();

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String id) { return ids.contains(id); }
}
