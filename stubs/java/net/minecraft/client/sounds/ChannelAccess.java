package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.function.Consumer;

/** Stand-in for Minecraft's ChannelAccess: hands out channels; actions run on this thread. */
public class ChannelAccess {
    /**
     * Minecraft's version returns a future, holding null when no channel is free.
     */
    public ChannelHandle createHandle() {
        return new ChannelHandle(Channel.create());
    }

    public static class ChannelHandle {
        private Channel channel;

        ChannelHandle(Channel channel) { this.channel = channel; }

        public void execute(Consumer<Channel> action) {
            if (channel != null) action.accept(channel);
        }

        public void release() {
            if (channel == null) return;
            channel.destroy();
            channel = null;
        }
    }
}
