/*
 * Tells the client core about each incoming chat message after vanilla has handled it. Player chat
 * counts unless the local player sent it, disguised chat always counts, and system chat counts
 * unless it is an overlay message.
 */
package com.brivozo.core.mixin;

import com.brivozo.core.AmbiCoreClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {
    @Inject(method = "handlePlayerChat", at = @At("TAIL"))
    private void ambiengine$notifyIncomingPlayerChat(
            ClientboundPlayerChatPacket packet, CallbackInfo callbackInfo) {
        Minecraft minecraft = Minecraft.getInstance();
        // Messages from the local player are skipped; if no player exists yet, the check is
        // skipped too and the message counts.
        if (minecraft.player != null && minecraft.player.getUUID().equals(packet.sender())) return;
        AmbiCoreClient.onIncomingChat();
    }

    @Inject(method = "handleDisguisedChat", at = @At("TAIL"))
    private void ambiengine$notifyDisguisedChat(
            ClientboundDisguisedChatPacket packet, CallbackInfo callbackInfo) {
        // Disguised and system chat have no sender check, so every disguised message counts.
        AmbiCoreClient.onIncomingChat();
    }

    @Inject(method = "handleSystemChat", at = @At("TAIL"))
    private void ambiengine$notifySystemChat(
            ClientboundSystemChatPacket packet, CallbackInfo callbackInfo) {
        // An overlay message is shown above the hotbar, not in chat, so it does not count.
        if (packet.overlay()) return;
        AmbiCoreClient.onIncomingChat();
    }
}
