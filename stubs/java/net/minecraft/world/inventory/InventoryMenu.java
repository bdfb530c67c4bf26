// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * The player's own inventory screen (container id 0). Menu slots: 0-8 crafting and armour (always empty here),
 * 9-35 main inventory, 36-44 hotbar, 45 offhand.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Player owner) {
        super(0, owner);
        Inventory unused = new Inventory();
        for (int i = 0; i < 9; i++) addSlot(new Slot(unused, i));
        for (int i = 9; i < 36; i++) addSlot(new Slot(owner.getInventory(), i));
        for (int i = 0; i < 9; i++) addSlot(new Slot(owner.getInventory(), i));
        addSlot(new Slot(owner.getInventory(), Inventory.SLOT_OFFHAND));
    }
}
