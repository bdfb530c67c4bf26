// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A player in a level: position (feet), yaw/pitch (yaw 0 looks +Z, 90 looks -X; pitch 90 looks down), game type,
 * inventory and its menu. The client's and the server's player are separate objects.
 */
public abstract class Player {
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private GameType gameType = GameType.SURVIVAL;
    private double x, y, z;
    private float yRot, xRot;
    private boolean shiftKeyDown;

    protected Player(Level level) {
        this.level = level;
        inventoryMenu = new InventoryMenu(this);
        containerMenu = inventoryMenu;
    }

    public Level level() { return level; }
    public UUID getUUID() { return uuid; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public Vec3 getEyePosition() { return new Vec3(x, y + 1.62, z); }
    /** The player's 0.6 x 1.8 x 0.6 box. */
    public AABB getBoundingBox() { return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    /** The unit vector the player looks along. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * Fixed at 4.5 here; Minecraft reads an attribute, which is raised in creative.
     */
    public double blockInteractionRange() { return 4.5; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /**
     * Always true here; Minecraft's is false once the player has died.
     */
    public boolean isAlive() { return true; }
    /**
     * Always false here, unlike Minecraft while an item is being used.
     */
    public boolean isUsingItem() { return false; }

    public GameType gameMode() { return gameType; }
    /** Sets the game type and the abilities that go with it. */
    public void setGameMode(GameType type) {
        gameType = type;
        abilities.mayBuild = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        abilities.instabuild = type == GameType.CREATIVE;
    }
    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
    public Abilities getAbilities() { return abilities; }

    public Inventory getInventory() { return inventory; }
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    /** Arm swings are not drawn. */
    public void swing(InteractionHand hand, SwingAnimation animation, boolean sendToSwingingEntity) {}
    /** Nothing follows an item use here. */
    public void itemUsed(InteractionHand hand) {}
}
