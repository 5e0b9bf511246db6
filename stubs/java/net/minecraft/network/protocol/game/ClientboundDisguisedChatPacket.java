package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's disguised chat packet: a message with no signed sender. */
public record ClientboundDisguisedChatPacket(Component message) {
}
