package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Player: position, health, air, motion and equipment, set by the host side. */
public class Player {
    public static final double EYE_HEIGHT = 1.62D;

    public int tickCount;
    public float health = 20.0F;
    public int airSupply = 300;
    public Vec3 deltaMovement = Vec3.ZERO;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private double x;
    private double y;
    private double z;

    public Player(Level level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + EYE_HEIGHT; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public float getHealth() { return health; }
    public int getAirSupply() { return airSupply; }
    /**
     * Only health decides here, unlike Minecraft, whose isAlive also requires that the entity has
     * not been removed.
     */
    public boolean isAlive() { return health > 0.0F; }
    public Vec3 getDeltaMovement() { return deltaMovement; }

    /**
     * This looks up the block at the feet on each call, unlike Minecraft, which returns a flag
     * that the entity's tick updates.
     */
    public boolean isInWater() { return level.getFluidState(blockPosition()).is(FluidTags.WATER); }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return level.getFluidState(BlockPos.containing(x, getEyeY(), z)).is(fluid);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { items.put(slot, stack); }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return items.getOrDefault(slot, ItemStack.EMPTY); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
}
