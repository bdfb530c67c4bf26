// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.blaze3d;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Opening links and folders: the stand-in prints and records the address instead. */
public final class Blaze3D {
    public static final List<String> OPENED = new ArrayList<>();

    private Blaze3D() {}

    public static void openUri(URI uri) { open(uri.toString()); }
    public static void openPath(Path path) { open(path.toAbsolutePath().toString()); }

    private static void open(String address) {
        OPENED.add(address);
        System.out.println("[open] " + address);
    }
}
