package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the Minecraft client: holds the player, level, open screen and sound system,
 * and runs the client loop one tick at a time. The host side (a run or a test) sets the world,
 * pauses, focuses the window, presses keys and widgets.
 */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Gui gui = new Gui();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public Player player;
    public Level level;
    public boolean paused;
    public boolean windowActive = true;
    /**
     * The GUI size stays at these values unless the host changes it; in Minecraft it follows the
     * window size and the GUI scale.
     */
    public int guiWidth = 427;
    public int guiHeight = 240;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final ClientPacketListener connection = new ClientPacketListener();

    private Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        // Bootstraps the built-in sound events into their registry, as the game does at start.
        SoundEvents.AMBIENT_UNDERWATER_LOOP.location();
    }

    /** Starts the client in a game directory: the loader then loads the mods on the class path. */
    public static Minecraft start(File gameDirectory) {
        instance = new Minecraft(gameDirectory);
        FabricLoaderImpl.launch(gameDirectory.toPath());
        return instance;
    }

    public static Minecraft getInstance() { return instance; }

    /** One client tick: the world, the music, the sound engine, then the end-of-tick callbacks. */
    public void tick() {
        // Only the level's time and the player's tick count advance here; Minecraft's tick also
        // runs entities, input and the rest of the world.
        if (!paused && level != null) {
            level.tickTime();
            if (player != null) player.tickCount++;
        }
        if (!paused) musicManager.tick();
        soundManager.tick(paused);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void setScreenAndShow(Screen screen) {
        gui.setScreen(screen);
        if (screen != null) screen.init(guiWidth, guiHeight);
    }

    public SoundManager getSoundManager() { return soundManager; }
    public MusicManager getMusicManager() { return musicManager; }
    public ClientPacketListener getConnection() { return connection; }
    public Window getWindow() { return window; }
    public boolean isWindowActive() { return windowActive; }
    public boolean isPaused() { return paused; }

    /** A key press reaches every registered key mapping bound to that key. */
    public void pressKey(int key) {
        for (KeyMapping mapping : keyMappings) {
            if (mapping.getKey() == key) mapping.click();
        }
    }

    /** Clicks the open screen's first widget whose label starts with {@code label}. */
    public void press(String label) {
        AbstractWidget widget = widget(label);
        widget.mouseClicked(new MouseButtonEvent(widget.getX() + 1, widget.getY() + 1, 0), false);
    }

    public AbstractWidget widget(String label) {
        for (AbstractWidget widget : gui.screen().widgets()) {
            if (widget.getMessage().getString().startsWith(label)) return widget;
        }
        throw new IllegalArgumentException("no widget labelled " + label + " on " + describeScreen());
    }

    /** What the open screen shows: its title, its text lines and each widget. */
    public String describeScreen() {
        Screen screen = gui.screen();
        if (screen == null) return "(no screen)";
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        StringBuilder text = new StringBuilder("Screen: " + screen.getTitle().getString());
        for (String line : graphics.lines) text.append("\n  text: ").append(line);
        for (AbstractWidget widget : screen.widgets()) text.append("\n  widget: ").append(widget);
        return text.toString();
    }
}
