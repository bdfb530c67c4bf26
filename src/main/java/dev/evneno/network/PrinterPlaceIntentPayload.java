/*
 * Pairs one placement request with the UUID of the printer job it belongs to. The codec writes the
 * UUID first and then the full EasyPlacePayload layout through that codec, so any change to that
 * layout also changes this message.
 */
package dev.evneno.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PrinterPlaceIntentPayload(UUID job, EasyPlacePayload placement) implements CustomPacketPayload {
    public static final Type<PrinterPlaceIntentPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("evneno", "printer_place_intent"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PrinterPlaceIntentPayload> CODEC = StreamCodec.of(
            (buf, data) -> { buf.writeUUID(data.job()); EasyPlacePayload.CODEC.encode(buf, data.placement()); },
            buf -> new PrinterPlaceIntentPayload(buf.readUUID(), EasyPlacePayload.CODEC.decode(buf)));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
