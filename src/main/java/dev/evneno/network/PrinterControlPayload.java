/*
 * Sets a printer job, named by UUID, to running or stopped. The wire form is the UUID followed by
 * one boolean.
 */
package dev.evneno.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PrinterControlPayload(UUID job, boolean running) implements CustomPacketPayload {
    public static final Type<PrinterControlPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("evneno", "printer_control"));
    /**
     * Both lambdas must keep the same field order, since nothing in the stream marks where each
     * value starts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PrinterControlPayload> CODEC = StreamCodec.of(
            (b, d) -> { b.writeUUID(d.job); b.writeBoolean(d.running); }, b -> new PrinterControlPayload(b.readUUID(), b.readBoolean()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
