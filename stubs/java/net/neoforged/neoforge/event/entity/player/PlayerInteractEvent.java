// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.util.TriState;
import net.minecraft.world.entity.player.Player;

public class PlayerInteractEvent extends PlayerEvent {
    protected PlayerInteractEvent(Player player) { super(player); }

    public static class RightClickBlock extends PlayerInteractEvent {
        /**
         * Never set here; NeoForge handlers can cancel.
         */
        private boolean canceled;
        private TriState useItem = TriState.DEFAULT;

        public RightClickBlock(Player player) {
            super(player);
        }
        public TriState getUseItem() { return useItem; }
        public boolean isCanceled() { return canceled; }
    }
}
