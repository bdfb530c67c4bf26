// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    /** Set by the launcher from --gameDir. */
    public static Path gameDir = Path.of(".");

    public Path get() { return this == GAMEDIR ? gameDir : gameDir.resolve("config"); }
}
