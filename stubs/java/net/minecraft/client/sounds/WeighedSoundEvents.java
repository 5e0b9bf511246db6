package net.minecraft.client.sounds;

/** Stand-in for Minecraft's WeighedSoundEvents: the summed weight of an event's sound files. */
public class WeighedSoundEvents {
    private final int weight;

    public WeighedSoundEvents(int weight) { this.weight = weight; }

    public int getWeight() { return weight; }
}
