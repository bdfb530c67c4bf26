/*
 * Carries a printer job UUID and one block position from client to server, with a codec that
 * writes the two fields in that fixed order.
 */
package dev.evneno.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Asks the server to skip one position of a printer job. */
public record PrinterSkipPayload(UUID job, BlockPos pos) implements CustomPacketPayload {
    public static final Type<PrinterSkipPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("evneno", "printer_skip"));
    /**
     * The encoder writes the UUID and then the position, and the decoder reads them back in that
     * order, so the two sides must change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PrinterSkipPayload> CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeUUID(p.job()); buf.writeBlockPos(p.pos()); },
            buf -> new PrinterSkipPayload(buf.readUUID(), buf.readBlockPos()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
