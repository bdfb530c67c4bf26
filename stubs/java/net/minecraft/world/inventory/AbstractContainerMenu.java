// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An open container's slots and the stack on the cursor. On a server player, broadcastChanges sends the slots
 * that changed since the last send and sendAllDataToRemote sends them all; on any other player both do nothing.
 */
public abstract class AbstractContainerMenu {
    public final int containerId;
    protected final Player owner;
    private final List<Slot> slots = new ArrayList<>();
    private final List<ItemStack> lastSent = new ArrayList<>();

    protected AbstractContainerMenu(int containerId, Player owner) {
        this.containerId = containerId;
        this.owner = owner;
    }

    protected void addSlot(Slot slot) {
        slots.add(slot);
        lastSent.add(ItemStack.EMPTY);
    }

    public Slot getSlot(int index) { return slots.get(index); }
    /** The stack on the cursor: always empty here. */
    public ItemStack getCarried() { return ItemStack.EMPTY; }

    /** Handles a click on a slot; only SWAP does anything here. */
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        if (input != ContainerInput.SWAP || slotIndex < 0 || slotIndex >= slots.size() || button < 0 || button > 8) return;
        Slot slot = slots.get(slotIndex);
        ItemStack hotbar = player.getInventory().getItem(button);
        player.getInventory().setItem(button, slot.getItem());
        slot.set(hotbar);
    }

    public void broadcastChanges() { send(false); }
    public void sendAllDataToRemote() { send(true); }

    private void send(boolean all) {
        if (!(owner instanceof ServerPlayer player)) return;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (all || !ItemStack.matches(stack, lastSent.get(i))) {
                lastSent.set(i, stack.copy());
                player.connection.sendSlot(i, stack.copy());
            }
        }
    }
}
