package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;

/** Stand-in for Minecraft's ItemStack: an item with damage and enchantments. */
public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air", 0);

    private final String item;
    private final int maxDamage;
    private final Map<Holder<Enchantment>, Integer> enchantments = new HashMap<>();
    private int damage;

    public ItemStack(String item, int maxDamage) {
        this.item = item;
        this.maxDamage = maxDamage;
    }

    public boolean isEmpty() { return "air".equals(item); }
    public boolean isDamageableItem() { return maxDamage > 0; }
    public int getMaxDamage() { return maxDamage; }
    public int getDamageValue() { return damage; }
    /**
     * The value is stored as given, unlike Minecraft, which clamps it between 0 and the maximum
     * damage.
     */
    public void setDamageValue(int damage) { this.damage = damage; }
    public void enchant(Holder<Enchantment> enchantment, int level) { enchantments.put(enchantment, level); }
    public int getEnchantmentLevel(Holder<Enchantment> enchantment) { return enchantments.getOrDefault(enchantment, 0); }

    @Override public String toString() { return item + " (" + damage + "/" + maxDamage + ")"; }
}
