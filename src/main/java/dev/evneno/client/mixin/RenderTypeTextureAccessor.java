/*
 * Exposes the RenderSetup stored in RenderType's field named state through a Mixin-generated
 * getter.
 */
package dev.evneno.client.mixin;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderType.class)
public interface RenderTypeTextureAccessor {
    @Accessor("state") RenderSetup megaze$setup();
}
