package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's player chat packet: the sender and the message. */
public record ClientboundPlayerChatPacket(UUID sender, Component content) {
}
