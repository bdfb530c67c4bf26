// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.blaze3d.vertex;

import java.util.List;
import java.util.stream.Stream;

public final class VertexFormat {
    private final List<VertexFormatElement> elements;

    public VertexFormat(String... elementNames) {
        elements = Stream.of(elementNames).map(VertexFormatElement::new).toList();
    }

    public List<VertexFormatElement> getElements() { return elements; }
}
