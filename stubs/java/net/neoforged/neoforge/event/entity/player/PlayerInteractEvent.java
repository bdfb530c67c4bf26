// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.ICancellableEvent;

public class PlayerInteractEvent extends PlayerEvent {
    protected PlayerInteractEvent(Player player) { super(player); }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private boolean canceled;
        private TriState useItem = TriState.DEFAULT;
        public final InteractionHand hand;
        public final BlockPos pos;
        public final BlockHitResult hit;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hit) {
            super(player);
            this.hand = hand;
            this.pos = pos;
            this.hit = hit;
        }
        public TriState getUseItem() { return useItem; }
        public void setUseItem(TriState useItem) { this.useItem = useItem; }
        @Override public void setCanceled(boolean canceled) { this.canceled = canceled; }
        @Override public boolean isCanceled() { return canceled; }
    }
}
