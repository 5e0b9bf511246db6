package net.minecraft.world.entity;

/** Stand-in for Minecraft's EquipmentSlot: hands and worn armour. */
public enum EquipmentSlot {
    /**
     * Minecraft also has a BODY slot, absent here.
     */
    MAINHAND("mainhand", false), OFFHAND("offhand", false), FEET("feet", true), LEGS("legs", true),
    CHEST("chest", true), HEAD("head", true);

    private final String name;
    private final boolean armor;

    EquipmentSlot(String name, boolean armor) {
        this.name = name;
        this.armor = armor;
    }

    public boolean isArmor() { return armor; }
    public String getSerializedName() { return name; }
}
