/*
 * Asks the server to build the guide's current targets in creative mode. It checks game mode, the
 * held wand and that the server accepts the payload. It then refreshes the guide, drops
 * unsupported targets and sends the block list in BATCH_SIZE chunks under one random job id. It
 * returns a status line for the player.
 */
package dev.evneno.client;

import dev.evneno.EvneNo;
import dev.evneno.network.CreativeBuildPayload;
import dev.evneno.platform.ClientPlatform;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Block;

final class CreativePlacement {
    private CreativePlacement() {}

    static String place(Minecraft mc, EvneNoClient mod) {
        if (!mc.player.isCreative()
                || !mc.player.getMainHandItem().is(EvneNo.CREATIVE_MEGAZE_WAND)) {
            return "Creative placement requires Creative mode and the Creative MegaZe Wand.";
        }
        if (!ClientPlatform.ClientPlayNetworking.canSend(CreativeBuildPayload.TYPE))
            return "The server needs the updated MegaZe Schematics mod for creative placement.";
        mod.guide.refresh(mc);
        List<CreativeBuildPayload.Placement> blocks = mod.guide.targets().stream()
                .filter(t -> t.status() != GuideSession.Status.UNSUPPORTED)
                .map(t -> new CreativeBuildPayload.Placement(t.pos(), Block.getId(t.state()))).toList();
        if (blocks.isEmpty()) return "No blocks available in Minecraft 26.3. See Materials.";
        UUID job = UUID.randomUUID();
        // Each chunk carries the total count and its start offset. If BATCH_SIZE were 100, 250
        // blocks would go out at offsets 0, 100 and 200 with 100, 100 and 50 entries.
        for (int offset = 0; offset < blocks.size(); offset += CreativeBuildPayload.BATCH_SIZE) {
            ClientPlatform.ClientPlayNetworking.send(new CreativeBuildPayload(job,
                    mc.level.dimension().identifier(), blocks.size(), offset,
                    mod.options.creativeReplace,
                    blocks.subList(offset, Math.min(offset + CreativeBuildPayload.BATCH_SIZE, blocks.size()))));
        }
        return mod.guide.unavailableCount() > 0
                ? "Creative build requested - " + mod.guide.unavailableCount() + " unavailable blocks skipped."
                : "Creative build requested. Keep holding the wand until it finishes.";
    }
}
