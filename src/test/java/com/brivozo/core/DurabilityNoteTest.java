/*
 * Turns on low_durability, equips three iron items and raises their damage step by step to find
 * when the notify sound plays.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;

class DurabilityNoteTest {
    @Test
    void heldOrWornItemFallingToTheWarningPercentPlaysOneNoteUnlessItMends() throws Exception {
        Host.start();
        RuntimeFixture.editSettings(json -> json.getAsJsonObject("features").addProperty("ambicore:low_durability", true));
        Player player = Host.join();
        // The second argument is the item's maximum damage, so damage 212 leaves 38 of 250 (15.2%)
        // and damage 213 leaves 37 (14.8%), which crosses the warning.
        ItemStack sword = new ItemStack("iron_sword", 250);
        ItemStack helmet = new ItemStack("iron_helmet", 165);
        ItemStack chest = new ItemStack("iron_chestplate", 240);
        chest.enchant(player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Enchantments.MENDING).get(), 1);
        player.setItemSlot(EquipmentSlot.MAINHAND, sword);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        player.setItemSlot(EquipmentSlot.CHEST, chest);
        Host.tick(2);

        sword.setDamageValue(212);
        Host.tick(5);
        assertEquals(0, Host.played("ambicore:notify").size(), "15.2% is above the warning");
        sword.setDamageValue(213);
        Host.tick(1);
        assertEquals(1, Host.played("ambicore:notify").size());
        // The warning note plays at pitch 0.82, and twenty more ticks at the same damage do not
        // repeat it.
        assertEquals(0.82F, Host.played("ambicore:notify").get(0).getPitch());
        Host.tick(20);
        assertEquals(1, Host.played("ambicore:notify").size());

        // Damage 239 leaves 1 of 240 on the mending chestplate, far below the warning, yet no note
        // plays.
        chest.setDamageValue(239);
        Host.tick(2);
        assertEquals(1, Host.played("ambicore:notify").size(), "a mending item stays silent");
        // Damage 150 leaves 15 of 165 on the helmet, about 9.1%, so worn items warn just as held
        // ones do.
        helmet.setDamageValue(150);
        Host.tick(2);
        assertEquals(2, Host.played("ambicore:notify").size());
    }
}
