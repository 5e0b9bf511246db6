package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

/** Stand-in for Minecraft's client packet listener: chat packets land in the chat list. */
public class ClientPacketListener {
    public void handlePlayerChat(ClientboundPlayerChatPacket packet) {
        // Ignores overlay; Minecraft puts overlay messages above the hotbar, not in chat.
        Minecraft.getInstance().gui.chat.add(packet.content().getString());
    }

    public void handleDisguisedChat(ClientboundDisguisedChatPacket packet) {
        Minecraft.getInstance().gui.chat.add(packet.message().getString());
    }

    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        Minecraft.getInstance().gui.chat.add(packet.content().getString());
    }
}
