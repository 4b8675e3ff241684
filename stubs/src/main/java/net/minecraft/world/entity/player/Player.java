// Stand-in for the host (Minecraft): a player, with inventory, hands, game mode and a look target.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private ItemStack offhand = ItemStack.EMPTY;
    private boolean sneaking;
    /** The block the player aims at (the console's look/use), or null. */
    private BlockPos lookTarget;
    public int totalExperience, experienceLevel;
    public ChestMenu containerMenu;

    public Player(Level level, String name) {
        super(null, level);
        this.name = name;
    }

    @Override public Component getName() { return Component.literal(name); }

    public String getScoreboardName() { return name; }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public FoodData getFoodData() { return foodData; }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : offhand; }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    @Override public boolean isShiftKeyDown() { return sneaking; }

    public void setShiftKeyDown(boolean on) { sneaking = on; }

    /**
     * This stub never gives true, while the host reports the player's actual sprint state.
     */
    public boolean isSprinting() { return false; }

    public boolean isCreative() { return abilities.instabuild; }

    public boolean isSpectator() { return false; }

    public boolean hasPermissions(int level) { return false; }

    public void lookAt(BlockPos target) { lookTarget = target; }

    /** What the player aims at within the distance: the look target's top face, or a miss. */
    public HitResult pick(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = new Vec3(getX(), getY() + 1.62, getZ());
        if (lookTarget != null && Vec3.atCenterOf(lookTarget).distanceTo(eye) <= distance + 0.87)
            return new BlockHitResult(Vec3.atCenterOf(lookTarget), Direction.UP, lookTarget, false);
        return BlockHitResult.miss(eye, Direction.UP, blockPosition());
    }

    /** Within the block interaction range (4.5) plus the margin. */
    public boolean canInteractWithBlock(BlockPos pos, double margin) {
        Vec3 eye = new Vec3(getX(), getY() + 1.62, getZ());
        return Vec3.atCenterOf(pos).distanceTo(eye) < 4.5 + margin + 0.87;
    }

    /**
     * actionBar is ignored, so both kinds go to chat here, while the host shows action-bar
     * messages above the hotbar instead.
     */
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message); }

    /**
     * Only the total moves here, while the host also raises experienceLevel and the progress bar
     * as points cross level thresholds.
     */
    public void giveExperiencePoints(int points) { totalExperience = Math.max(0, totalExperience + points); }

    public void giveExperienceLevels(int levels) { experienceLevel = Math.max(0, experienceLevel + levels); }

    /** Drops the stack at the player's feet as an item entity (here: the level keeps it). */
    public void drop(ItemStack stack, boolean includeThrower) {
        if (level() != null && !stack.isEmpty()) level().dropItem(stack, position());
    }

    public void openMenu(ChestMenu menu) { containerMenu = menu; }
}
