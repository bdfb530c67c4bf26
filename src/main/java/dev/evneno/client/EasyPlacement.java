/*
 * Takes over the use key when it should place a guide block instead of doing the normal
 * interaction. use finds the nearest visible, supported guide target along the look ray and yields
 * if a real hit is closer. It then checks the material and whether the position is free. The block
 * is placed from a matching held stack, a fresh creative stack, or a stack moved into the main
 * hand. A latch set by use and cleared by release stops a held key from placing over and over.
 */
package dev.evneno.client;

import dev.evneno.EasyPlaceContext;
import dev.evneno.PlacementIntent;
import dev.evneno.network.EasyPlaceIntentPayload;
import dev.evneno.network.EasyPlacePayload;
import dev.evneno.platform.ClientPlatform;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class EasyPlacement {
    /**
     * Set once use commits to a target. Until release sees the key up, a screen open or no player,
     * later calls return true without doing anything.
     */
    private static boolean latched;

    private EasyPlacement() {}

    public static void release(Minecraft mc) {
        if (!mc.options.keyUse.isDown() || mc.gui.screen() != null || mc.player == null)
            latched = false;
    }

    /**
     * Returns true when the press is consumed here, including when only a message is shown.
     * Returns false to let the normal interaction go ahead.
     */
    public static boolean use(Minecraft mc, EvneNoClient mod) {
        if (mc.player == null || mc.level == null || mc.gameMode == null || mc.gui.screen() != null
                || mc.player.isSpectator() || !mc.player.getAbilities().mayBuild
                || mc.gui.hud.isHidden() || mc.player.isShiftKeyDown()
                || !mod.options.easyPlace || !mod.options.showGuide
                || mod.options.opacity() <= 0.0 || mod.guide == null) return false;
        if (mod.printer.active()) return true;
        if (latched) return true;
        // Guides are refreshed before targets are picked, so target statuses match the current
        // world.
        for (GuideSession guide : mod.guides()) if (guide.inDimension(mc)) guide.refresh(mc);
        Vec3 eye = mc.player.getEyePosition();
        Vec3 end = eye.add(mc.player.getLookAngle().scale(mc.player.blockInteractionRange()));
        GuideSession.Target target = null;
        double nearest = Double.POSITIVE_INFINITY;
        for (GuideSession guide : mod.interactionGuides()) {
            if (!guide.inDimension(mc)) continue;
            for (GuideSession.Target t : GuideRenderer.visibleTargets(guide, mod.options, eye)) {
                if (t.status() == GuideSession.Status.UNSUPPORTED) continue;
                // Each target is tested as a full block box. Distances are squared, so nearest
                // holds the squared distance to the entry point of the closest box.
                Optional<Vec3> intersection = new AABB(t.pos()).clip(eye, end);
                if (intersection.isEmpty()) continue;
                double distance = eye.distanceToSqr(intersection.get());
                if (distance < nearest) { nearest = distance; target = t; }
            }
        }
        if (target == null) return false;
        // A real hit yields to vanilla if it is nearer than the guide target by more than a small
        // tolerance, unless it is a block hit on the target's own position. For example, a wall 2
        // blocks away in front of a target 4 blocks away returns false.
        if (mc.hitResult != null && mc.hitResult.getType() != HitResult.Type.MISS
                && eye.distanceToSqr(mc.hitResult.getLocation()) + .0001 < nearest
                && (!(mc.hitResult instanceof BlockHitResult hit) || !hit.getBlockPos().equals(target.pos())))
            return false;
        // In creative, any block with an item form counts as available. Otherwise the 36 main
        // inventory slots are scanned for a matching stack.
        boolean materialAvailable = mc.player.isCreative()
                && target.state().getBlock().asItem() instanceof BlockItem;
        boolean blockHeld = false;
        for (InteractionHand hand : InteractionHand.values())
            if (mc.player.getItemInHand(hand).getItem() instanceof BlockItem) blockHeld = true;
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = mc.player.getInventory().getItem(slot);
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem
                    && stack.is(target.state().getBlock().asItem())) {
                materialAvailable = true;
                break;
            }
        }
        if (!blockHeld && !materialAvailable) return false;
        // The latch is set before the checks below, so a refused attempt that only shows a message
        // also waits for the key to be released.
        latched = true;
        if (!ClientPlatform.ClientPlayNetworking.canSend(EasyPlaceIntentPayload.TYPE)) {
            tell(mc, "Easy Place needs MegaZe Schematics 0.1.17+ on the server.");
            return true;
        }
        // Upper halves and bed heads are never placed on their own; the player is told to aim at
        // the other part.
        if ((target.state().hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) && target.state().getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER)
                || (target.state().hasProperty(BlockStateProperties.BED_PART) && target.state().getValue(BlockStateProperties.BED_PART) == BedPart.HEAD)) {
            tell(mc, "Easy Place: aim at the lower half or bed foot.");
            return true;
        }
        BlockState actual = mc.level.getBlockState(target.pos());
        EasyPlaceContext placementContext = new EasyPlaceContext(mc.player,
                InteractionHand.MAIN_HAND, target.pos(), target.state(), true);
        // A double-slab target may be merged into an existing slab of the same block. Any other
        // slab, or any state that is not replaceable, blocks placement.
        boolean slabMerge = actual.is(target.state().getBlock())
                && actual.hasProperty(BlockStateProperties.SLAB_TYPE)
                && target.state().hasProperty(BlockStateProperties.SLAB_TYPE)
                && target.state().getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE;
        if (!slabMerge && (actual.hasProperty(BlockStateProperties.SLAB_TYPE) || !actual.canBeReplaced(placementContext))) {
            tell(mc, "Easy Place: clear the occupied position first.");
            return true;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = mc.player.getItemInHand(hand);
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem
                    && stack.is(target.state().getBlock().asItem())) {
                interact(mc, new EasyPlacePayload(mc.level.dimension().identifier(), target.pos(), Block.getId(target.state()), hand));
                return true;
            }
        }
        // Creative shortcut, used only with no other menu open and nothing on the cursor. A new
        // stack overwrites the selected hotbar slot and is synced as menu slot 36 + slot, because
        // hotbar slots are indices 36 to 44 in the inventory menu.
        if (mc.player.isCreative() && target.state().getBlock().asItem() instanceof BlockItem
                && mc.player.containerMenu == mc.player.inventoryMenu
                && mc.player.inventoryMenu.getCarried().isEmpty()) {
            ItemStack stack = new ItemStack(target.state().getBlock());
            int slot = mc.player.getInventory().getSelectedSlot();
            mc.player.getInventory().setItem(slot, stack);
            mc.gameMode.handleCreativeModeItemAdd(stack, 36 + slot);
            interact(mc, new EasyPlacePayload(mc.level.dimension().identifier(), target.pos(), Block.getId(target.state()), InteractionHand.MAIN_HAND));
            return true;
        }
        if (selectMaterial(mc, target.state().getBlock())) {
            interact(mc, new EasyPlacePayload(mc.level.dimension().identifier(), target.pos(), Block.getId(target.state()), InteractionHand.MAIN_HAND));
            return true;
        }
        tell(mc, "Easy Place: need " + target.state().getBlock().getName().getString() + " in your inventory.");
        return true;
    }

    private static void interact(Minecraft mc, EasyPlacePayload placement) {
        interact(mc, placement,
                () -> ClientPlatform.ClientPlayNetworking.send(new EasyPlaceIntentPayload(placement)));
    }

    static InteractionResult interact(Minecraft mc, EasyPlacePayload placement, Runnable sendIntent) {
        // The intent payload goes out before the local use, so it is sent ahead of the packet that
        // useItemOn sends. endLocal in finally clears the local intent even if useItemOn throws.
        sendIntent.run();
        PlacementIntent.beginLocal(placement);
        try {
            var result = mc.gameMode.useItemOn(mc.player, placement.hand(),
                    EasyPlaceContext.hit(mc.player, placement.pos(),
                            Block.stateById(placement.state())));
            if (result instanceof InteractionResult.Success success) {
                if (success.swingSource() == InteractionResult.SwingSource.PREDICTED)
                    mc.player.swing(placement.hand(), SwingAnimation.DEFAULT, false);
                mc.player.itemUsed(placement.hand());
            }
            return result;
        } finally {
            PlacementIntent.endLocal();
        }
    }

    /**
     * Moves the first matching stack into the main hand. Hotbar slots 0 to 8 are simply selected
     * and reported to the server. Slots 9 to 35 are swapped into the selected hotbar slot with a
     * container input. Returns whether the main hand then holds the block's item.
     */
    private static boolean selectMaterial(Minecraft mc, Block block) {
        if (mc.getConnection() == null || mc.player.containerMenu != mc.player.inventoryMenu
                || !mc.player.inventoryMenu.getCarried().isEmpty()) return false;
        Inventory inventory = mc.player.getInventory();
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem)
                    || !stack.is(block.asItem())) continue;
            if (slot < 9) {
                inventory.setSelectedSlot(slot);
                mc.getConnection().send(new ServerboundSetCarriedItemPacket(slot));
            } else {
                mc.gameMode.handleContainerInput(mc.player.inventoryMenu.containerId, slot,
                        inventory.getSelectedSlot(), ContainerInput.SWAP, mc.player);
            }
            // Only the first matching slot is tried. If the hand still does not hold the item, the
            // caller falls back to the "need ... in your inventory" message.
            return mc.player.getMainHandItem().is(block.asItem());
        }
        return false;
    }

    private static void tell(Minecraft mc, String message) {
        mc.player.sendOverlayMessage(Component.literal(message));
    }
}
