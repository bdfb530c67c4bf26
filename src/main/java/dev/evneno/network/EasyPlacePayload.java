/*
 * Describes one requested placement: dimension, block position, block state as an integer id, and
 * the hand used. The codec writes the fields in that order, the hand as an enum ordinal, and reads
 * them back in the same order; changing one side alone breaks the layout that the two intent
 * payloads reuse.
 */
package dev.evneno.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;

public record EasyPlacePayload(Identifier dimension, BlockPos pos, int state, InteractionHand hand) implements CustomPacketPayload {
    public static final Type<EasyPlacePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("evneno", "easy_place"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EasyPlacePayload> CODEC = StreamCodec.of(
            (buf, data) -> { buf.writeIdentifier(data.dimension); buf.writeBlockPos(data.pos); buf.writeVarInt(data.state); buf.writeEnum(data.hand); },
            buf -> new EasyPlacePayload(buf.readIdentifier(), buf.readBlockPos(), buf.readVarInt(), buf.readEnum(InteractionHand.class)));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
