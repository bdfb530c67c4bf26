/*
 * Holds the placement requests that clients send before they interact with a block, and matches
 * each one against the server's next use call from that player. Each player has at most one
 * pending request, keyed by UUID. The request is removed when it is used, when the player
 * disconnects, or when the server stops. Printer requests also carry a job id, which is used to
 * report each outcome back. A separate thread-local payload lets code on the same thread see which
 * placement is running locally.
 */
package dev.evneno;

import dev.evneno.network.EasyPlaceIntentPayload;
import dev.evneno.network.EasyPlacePayload;
import dev.evneno.network.PrinterPlaceIntentPayload;
import dev.evneno.platform.CommonPlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public final class PlacementIntent {
  /**
   * A null printer marks a plain easy-place request; tick is the game time when the request
   * arrived.
   */
  private record Pending(EasyPlacePayload placement, long tick, UUID printer) {}

  /**
   * Uses a plain HashMap, so all access must stay on one thread; a newer request from the same
   * player replaces the older one.
   */
  private static final Map<UUID, Pending> pending = new HashMap<>();
  /**
   * Set by beginLocal and cleared by endLocal; every beginLocal needs a matching endLocal, or
   * later calls on the same thread will still see the old payload.
   */
  private static final ThreadLocal<EasyPlacePayload> local = new ThreadLocal<>();

  private PlacementIntent() {
  }

  public static void register() {
    CommonPlatform.PayloadTypeRegistry.serverboundPlay()
        .register(EasyPlaceIntentPayload.TYPE, EasyPlaceIntentPayload.CODEC);
    CommonPlatform.ServerPlayNetworking.registerGlobalReceiver(
        EasyPlaceIntentPayload.TYPE, (payload, context) -> {
          ServerPlayer player = context.player();
          pending.put(player.getUUID(),
              new Pending(payload.placement(), player.level().getGameTime(), null));
        });
    CommonPlatform.PayloadTypeRegistry.serverboundPlay()
        .register(PrinterPlaceIntentPayload.TYPE, PrinterPlaceIntentPayload.CODEC);
    CommonPlatform.ServerPlayNetworking.registerGlobalReceiver(
        PrinterPlaceIntentPayload.TYPE, (payload, context) -> {
          ServerPlayer player = context.player();
          pending.put(player.getUUID(),
              new Pending(
                  payload.placement(), player.level().getGameTime(), payload.job()));
        });
    CommonPlatform.ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
        pending.remove(handler.player.getUUID()));
    CommonPlatform.ServerLifecycleEvents.SERVER_STOPPED.register(server -> pending.clear());
  }

  public static void beginLocal(EasyPlacePayload payload) {
    local.set(payload);
  }

  public static void endLocal() {
    local.remove();
  }

  /**
   * True only while a local payload is active for exactly this position and the player's current
   * dimension.
   */
  public static boolean assistedSign(Player player, BlockPos pos) {
    EasyPlacePayload placement = local.get();
    return placement != null
        && player != null
        && placement.pos().equals(pos)
        && placement.dimension().equals(player.level().dimension().identifier());
  }

  /**
   * Uses the platform's own context first. Failing that, it builds an assisted context from the
   * local payload on the client side when the hands match; otherwise it returns the vanilla
   * context unchanged.
   */
  public static BlockPlaceContext context(BlockPlaceContext vanilla) {
    BlockPlaceContext nativeContext = CommonPlatform.placementContext();
    if (nativeContext != null) {
      return nativeContext;
    }
    EasyPlacePayload p = local.get();
    if (p != null
        && vanilla.getPlayer() != null
        && vanilla.getLevel().isClientSide()
        && p.hand() == vanilla.getHand()) {
      return new EasyPlaceContext(
          vanilla.getPlayer(), p.hand(), p.pos(), Block.stateById(p.state()), true);
    }
    return vanilla;
  }

  public static InteractionResult use(
      ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
    // Removing the request consumes it, so a second use without a fresh request returns null.
    Pending next = pending.remove(player.getUUID());
    if (next == null) {
      return null;
    }
    // An intent is only honoured within 20 ticks of being received.
    if (player.level().getGameTime() - next.tick() > 20L) {
      if (next.printer() == null) {
        return null;
      }
      SurvivalPrinter.result(player, next.printer(), next.placement().pos(),
          new EasyPlacer.Result(false, "Expired placement interaction"));
      player.inventoryMenu.sendAllDataToRemote();
      return InteractionResult.FAIL;
    }
    EasyPlacePayload p = next.placement();
    // The hand, the clicked block and the dimension must all match the request.
    if (p.hand() != hand
        || !p.pos().equals(hit.getBlockPos())
        || !p.dimension().equals(player.level().dimension().identifier())) {
      // Only the printer report is conditional; every mismatch resyncs the inventory and fails.
      if (next.printer() != null)
        SurvivalPrinter.result(player, next.printer(), p.pos(), new EasyPlacer.Result(false, "Mismatched placement interaction")); player.inventoryMenu.sendAllDataToRemote(); return InteractionResult.FAIL;
    }
    boolean printer = next.printer() != null;
    // Printer jobs need the printer's approval before any placement is tried.
    if (printer && !SurvivalPrinter.approve(player, next.printer(), p)) {
      player.inventoryMenu.sendAllDataToRemote();
      return InteractionResult.FAIL;
    }
    // The third argument is true only for plain easy-place requests.
    EasyPlacer.Result result = EasyPlacer.place(player, p, !printer, true);
    if (printer) {
      SurvivalPrinter.result(player, next.printer(), p.pos(), result);
    }
    // A successful printer placement skips the inventory resync; every other outcome resyncs so
    // the client matches the server.
    if (!printer || !result.placed()) {
      player.inventoryMenu.sendAllDataToRemote();
    }
    // Failure text is shown only for plain requests, because printer failures go back to the job
    // instead.
    if (!printer && !result.placed() && !result.message().isEmpty()) {
      player.sendSystemMessage(Component.literal("Easy Place: " + result.message()), true);
    }
    return result.placed() ? InteractionResult.SUCCESS : InteractionResult.FAIL;
  }
}
