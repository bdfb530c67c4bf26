/*
 * Sends one batch of a printer job's plan under its own channel id, reusing CreativeBuildPayload
 * and its codec. The mapped codec wraps each decoded batch and unwraps it on encode, so the batch
 * size and offset checks apply here unchanged.
 */
package dev.evneno.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PrinterPlanPayload(CreativeBuildPayload plan) implements CustomPacketPayload {
    public static final Type<PrinterPlanPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("evneno", "printer_plan"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PrinterPlanPayload> CODEC = CreativeBuildPayload.CODEC.map(PrinterPlanPayload::new, PrinterPlanPayload::plan);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
