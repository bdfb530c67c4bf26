/*
 * Carries one batch of block placements for a build job named by UUID in a given dimension, with
 * states as integer ids. A job of total placements is split into batches of at most 256, each
 * giving its offset into the job. Decoding rebuilds the record, so the constructor checks also run
 * on received data.
 */
package dev.evneno.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CreativeBuildPayload(UUID job, Identifier dimension, int total, int offset, boolean replace,
        List<CreativeBuildPayload.Placement> blocks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CreativeBuildPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("evneno", "creative_build"));
    public static final int BATCH_SIZE = 256;

    public CreativeBuildPayload {
        blocks = List.copyOf(blocks);
        // In int arithmetic a large offset plus the count could wrap negative and pass; with long,
        // offset 2147483600 plus 100 blocks exceeds any int total and is rejected.
        if (total < 1 || offset < 0 || blocks.isEmpty() || blocks.size() > BATCH_SIZE || (long)offset + blocks.size() > total)
            throw new IllegalArgumentException("Invalid creative build packet size");
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, CreativeBuildPayload> CODEC = StreamCodec.of((buf, data) -> {
        buf.writeUUID(data.job); buf.writeIdentifier(data.dimension); buf.writeVarInt(data.total); buf.writeVarInt(data.offset); buf.writeBoolean(data.replace);
        // The count precedes the position and state pairs so the reader knows how many to read.
        buf.writeVarInt(data.blocks.size());
        for (Placement p : data.blocks) { buf.writeBlockPos(p.pos); buf.writeVarInt(p.state); }
    }, buf -> {
        UUID job = buf.readUUID(); Identifier dimension = buf.readIdentifier(); int total = buf.readVarInt(), offset = buf.readVarInt(); boolean replace = buf.readBoolean();
        int size = buf.readVarInt();
        // The count is checked before allocating the list, so an oversized declared size fails
        // without a large allocation.
        if (size < 1 || size > BATCH_SIZE) throw new IllegalArgumentException("Invalid creative batch size");
        ArrayList<Placement> blocks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) blocks.add(new Placement(buf.readBlockPos(), buf.readVarInt()));
        return new CreativeBuildPayload(job, dimension, total, offset, replace, blocks);
    });
    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    public record Placement(BlockPos pos, int state) {}
}
