/*
 * Reports the block state, as an integer id, at a position in a dimension under its own channel
 * id. Its layout is EasyPlacePayload's without the hand: identifier, block position, then varint
 * state, read back in write order.
 */
package dev.evneno.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EasyPlaceResultPayload(Identifier dimension, BlockPos pos, int state) implements CustomPacketPayload {
    public static final Type<EasyPlaceResultPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("evneno", "easy_place_result"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EasyPlaceResultPayload> CODEC = StreamCodec.of(
            (buf, data) -> { buf.writeIdentifier(data.dimension); buf.writeBlockPos(data.pos); buf.writeVarInt(data.state); },
            buf -> new EasyPlaceResultPayload(buf.readIdentifier(), buf.readBlockPos(), buf.readVarInt()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
