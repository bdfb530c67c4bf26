// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

/** The graphics device: buffers only remember their size, commands do nothing. */
public class GpuDevice {
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return new GpuBuffer(data.remaining());
    }

    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }
}
