// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;

public class BedRenderState extends BlockEntityRenderState {
    public Direction facing;
    public BedPart part;
}
