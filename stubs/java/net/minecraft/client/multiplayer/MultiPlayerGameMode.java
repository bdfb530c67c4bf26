// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;

/** The client's side of interactions: each is predicted on the client level, then sent to the server. */
public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) { this.connection = connection; }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult result = InteractionResult.PASS;
        // Only the item is used; Minecraft's client first lets the clicked block take the use.
        if (!stack.isEmpty()) {
            int count = stack.getCount();
            result = stack.useOn(new UseOnContext(player, hand, hit));
            if (player.isCreative()) stack.setCount(count);
        }
        // The server answers a use with its states at the clicked block and the one beside it, so a wrong prediction is undone.
        connection.send(server -> {
            server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
            for (var pos : new net.minecraft.core.BlockPos[] {hit.getBlockPos(), hit.getBlockPos().relative(hit.getDirection())})
                server.connection.sendBlock(pos, server.level().getBlockState(pos));
        });
        return result;
    }

    public void handleCreativeModeItemAdd(ItemStack stack, int menuSlot) {
        ItemStack copy = stack.copy();
        connection.send(server -> { if (server.isCreative()) server.inventoryMenu.getSlot(menuSlot).set(copy); });
    }

    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        player.containerMenu.clicked(slot, button, input, player);
        connection.send(server -> { if (server.containerMenu.containerId == containerId) server.containerMenu.clicked(slot, button, input, server); });
    }
}
