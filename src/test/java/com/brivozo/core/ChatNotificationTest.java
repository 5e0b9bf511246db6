/*
 * Sends player, disguised and system chat packets straight to the connection and counts the notify
 * sounds that result.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

class ChatNotificationTest {
    @Test
    void incomingPlayerDisguisedAndSystemChatNotifyButTheOwnMessageDoesNot() {
        Player player = Host.join();
        Host.tick(1);
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        Component hello = Component.literal("hello");

        connection.handlePlayerChat(new ClientboundPlayerChatPacket(UUID.randomUUID(), hello));
        assertEquals(1, Host.played("ambicore:notify").size());
        // A message from another player gives one notify, played at volume 1.44.
        assertEquals(1.44F, Host.played("ambicore:notify").get(0).getVolume(), 1e-4);
        // A message carrying the local player's own UUID adds no sound, so the count stays at one.
        connection.handlePlayerChat(new ClientboundPlayerChatPacket(player.getUUID(), hello));
        assertEquals(1, Host.played("ambicore:notify").size());
        connection.handleDisguisedChat(new ClientboundDisguisedChatPacket(hello));
        connection.handleSystemChat(new ClientboundSystemChatPacket(hello, false));
        assertEquals(3, Host.played("ambicore:notify").size());
        // All four messages, including the player's own, still reach the chat, so the notification
        // check never blocks display.
        assertEquals(4, Minecraft.getInstance().gui.chat.size());
    }
}
