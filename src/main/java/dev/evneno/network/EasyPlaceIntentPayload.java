/*
 * Wraps an EasyPlacePayload under its own channel id, so the same dimension, position, state and
 * hand can travel as a distinct message type. The codec delegates entirely to
 * EasyPlacePayload.CODEC, so both share one wire layout.
 */
package dev.evneno.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EasyPlaceIntentPayload(EasyPlacePayload placement) implements CustomPacketPayload {
    public static final Type<EasyPlaceIntentPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("evneno", "easy_place_intent"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EasyPlaceIntentPayload> CODEC = StreamCodec.of((buf, data) -> EasyPlacePayload.CODEC.encode(buf, data.placement), buf -> new EasyPlaceIntentPayload(EasyPlacePayload.CODEC.decode(buf)));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
