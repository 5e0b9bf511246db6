package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's system chat packet. */
public record ClientboundSystemChatPacket(Component content, boolean overlay) {
}
