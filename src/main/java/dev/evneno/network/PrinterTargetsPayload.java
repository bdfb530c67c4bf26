/*
 * Wraps a creative build plan as the printer target payload, reusing the build plan codec so the
 * body bytes match that codec's output and only the type id differs.
 */
package dev.evneno.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Printer placement targets, limited to 16 blocks per payload. */
public record PrinterTargetsPayload(CreativeBuildPayload plan) implements CustomPacketPayload {
    /**
     * The codec maps through this constructor, so the check runs both on construction and on
     * decoding. A plan with 17 or more blocks is rejected either way.
     */
    public PrinterTargetsPayload {
        if (plan.blocks().size() > 16) throw new IllegalArgumentException("Too many printer attempts");
    }
    public static final Type<PrinterTargetsPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("evneno", "printer_targets"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PrinterTargetsPayload> CODEC =
            CreativeBuildPayload.CODEC.map(PrinterTargetsPayload::new, PrinterTargetsPayload::plan);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
