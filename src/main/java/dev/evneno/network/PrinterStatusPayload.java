/*
 * Carries a printer job's UUID, active flag, message text and placed count to the client, encoded
 * in that field order.
 */
package dev.evneno.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Printer job progress/status sent to the client. */
public record PrinterStatusPayload(UUID job, boolean active, String message, int placed) implements CustomPacketPayload {
    public static final Type<PrinterStatusPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("evneno", "printer_status"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PrinterStatusPayload> CODEC = StreamCodec.of(
            (b,p) -> { b.writeUUID(p.job); b.writeBoolean(p.active); b.writeUtf(p.message, 256); b.writeVarInt(p.placed); },
            b -> new PrinterStatusPayload(b.readUUID(), b.readBoolean(), b.readUtf(256), b.readVarInt()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
