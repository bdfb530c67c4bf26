// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** How the server carries out a player's actions. */
public class ServerPlayerGameMode {
    /** Uses the stack on the hit block face; in creative the stack keeps its count. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        // Unlike Minecraft, the block's own use is never tried first.
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (player.isCreative()) stack.setCount(count);
        return result;
    }
}
