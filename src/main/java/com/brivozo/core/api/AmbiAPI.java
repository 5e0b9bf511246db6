/*
 * Static entry point through which client-side extensions register with the ambience engine and
 * act on it. ExtensionBuilder collects rules and one-shots, register stores them by namespace, and
 * syncEngine rebuilds the engine's full rule and one-shot lists from every enabled extension plus
 * any probe rules. publishEvaluation swaps in a snapshot of rule states and context that isActive
 * reads, then notifies listeners, which also receive engine activation changes. Sound, gain and
 * acoustic calls require the namespace to be registered and enabled. A paged hub screen lists
 * extensions and opens their config screens.
 */
package com.brivozo.core.api;

import com.brivozo.core.AmbiCoreClient;
import com.brivozo.core.AmbiEngineSettingsScreen;
import com.brivozo.core.ListenerEnvironment;
import com.brivozo.core.engine.ConfigSpec;
import com.brivozo.core.engine.ContextView;
import com.brivozo.core.engine.Engine;
import com.brivozo.core.engine.EngineListener;
import com.brivozo.core.engine.OneShotSpec;
import com.brivozo.core.engine.RuleCondition;
import com.brivozo.core.engine.RuleOutput;
import com.brivozo.core.engine.RuleSpec;
import com.brivozo.core.engine.acoustics.AcousticBounds;
import com.brivozo.core.engine.acoustics.TemporaryAcousticModifierRegistry;
import com.brivozo.core.menu.ExtensionMenuModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AmbiAPI {
    /**
     * Extensions that declare requiresApi above this value register disabled: requiresApi(4) gives
     * 4 <= 3, which is false.
     */
    public static final int API_VERSION = 3;

    private static final Logger LOGGER = LoggerFactory.getLogger("ambicore");
    private static final Engine ENGINE = new Engine(2746335457L);
    /**
     * Keyed by namespace in registration order, which fixes the order of synced rules and of menu
     * candidates; disabled extensions are kept here too.
     */
    private static final Map<String, ExtensionData> EXTENSIONS = new LinkedHashMap<>();
    /**
     * Namespaces already warned about, so each API mismatch is logged once even if register is
     * attempted again for that namespace.
     */
    private static final Set<String> REPORTED_API_MISMATCHES = new LinkedHashSet<>();
    /**
     * Copy-on-write, so notifyListeners iterates a snapshot; a listener added during a
     * notification does not receive that event.
     */
    private static final List<AmbiListener> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Appended after all extension rules on every sync, and replaced as a whole by setProbeRules.
     */
    private static final List<RuleSpec> PROBE_RULES = new ArrayList<>();

    /**
     * Last context passed to publishEvaluation; it is null until the first call and is reused for
     * engine activation callbacks.
     */
    private static volatile AmbiContext currentContext;
    /**
     * Replaced wholesale with an unmodifiable map on each publish, so a reader of this volatile
     * field sees one complete evaluation, never a partly built one.
     */
    private static volatile Map<String, Boolean> activeRules = Collections.emptyMap();

    static { ENGINE.setListener(new EngineListener() {
        @Override public void onActivated(String id) { notifyListeners(AmbiEvent.RULE_ACTIVATED, id, currentContext); }
        @Override public void onDeactivated(String id) { notifyListeners(AmbiEvent.RULE_DEACTIVATED, id, currentContext); }
    }); }

    private AmbiAPI() { }

    public static Identifier id(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }

    /** Refreshes the listener environment for the player and returns whether it is submerged. */
    public static boolean isPlayerSubmerged(Player player) {
        Objects.requireNonNull(player, "player");
        ListenerEnvironment.refresh(player.level(), player);
        return ListenerEnvironment.submerged();
    }

    /** Refreshes the listener environment for the player and returns whether it is indoors. */
    public static boolean isPlayerIndoor(Player player) {
        Objects.requireNonNull(player, "player");
        ListenerEnvironment.refresh(player.level(), player);
        return ListenerEnvironment.indoor();
    }

    /** Refreshes the listener environment for the player and returns whether it is in a deep cave. */
    public static boolean isPlayerInDeepCave(Player player) {
        Objects.requireNonNull(player, "player");
        ListenerEnvironment.refresh(player.level(), player);
        return ListenerEnvironment.deepCave();
    }

    /** Returns whether the given position is open to the sky. */
    public static boolean isOpenToSky(Level level, BlockPos position) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(position, "position");
        return ListenerEnvironment.isOpenToSky(level, position);
    }

    public static ExtensionBuilder extension(String namespace) { return new ExtensionBuilder(namespace); }

    public static RuleBuilder rule(String id) { return new RuleBuilder(id); }

    /**
     * Always opens on the first page.
     */
    public static Screen createExtensionsScreen(Screen parent) {
        return new ExtensionHubScreen(parent, 0);
    }

    /**
     * Lists each registered extension, keyed by namespace, for the engine settings screen, with
     * the same availability flags the hub uses; ExtensionMenuModel decides which entries are
     * shown.
     */
    public static Screen createNativeSettingsScreen(Screen parent) {
        List<ExtensionMenuModel.Entry<String>> entries = new ArrayList<>();
        for (ExtensionData extension : EXTENSIONS.values()) {
            entries.add(new ExtensionMenuModel.Entry<>(
                    extension.namespace, extension.displayName, extension.enabled, extension.requiredApi <= API_VERSION,
                    extension.configScreen != null, extension.namespace));
        }
        return new AmbiEngineSettingsScreen(parent, ExtensionMenuModel.visibleEntries(entries));
    }

    /**
     * Checks run before anything plays: an unregistered or disabled namespace throws
     * IllegalStateException, then the id's namespace must equal the caller's, volume must be
     * finite within 0 to 1, pitch finite and above 0, and coordinates finite, or
     * IllegalArgumentException is thrown. The returned instance is what stopSound(namespace,
     * instance) accepts.
     */
    public static SoundInstance playSound(String namespace, Identifier soundId, SoundSource source, float volume, float pitch,
                                          double x, double y, double z, boolean positional) {
        requireExtension(namespace);
        if (soundId == null || !namespace.equals(soundId.getNamespace())) throw new IllegalArgumentException("sound id must belong to extension " + namespace);
        if (source == null) throw new IllegalArgumentException("sound source must not be null");
        if (!Float.isFinite(volume) || volume < 0f || volume > 1f || !Float.isFinite(pitch) || pitch <= 0f) {
            throw new IllegalArgumentException("sound volume and pitch are invalid");
        }
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) throw new IllegalArgumentException("sound coordinates must be finite");
        // Looping is off with no delay; positional sounds fade linearly with distance, while
        // others get no attenuation and have the trailing flag set.
        SoundInstance instance = new SimpleSoundInstance(soundId, source, volume, pitch, RandomSource.create(), false, 0,
                positional ? SoundInstance.Attenuation.LINEAR : SoundInstance.Attenuation.NONE, x, y, z, !positional);
        Minecraft.getInstance().getSoundManager().play(instance);
        return instance;
    }

    public static void stopSound(String namespace, SoundInstance instance) {
        requireExtension(namespace);
        // A null instance is ignored rather than rejected.
        if (instance != null) Minecraft.getInstance().getSoundManager().stop(instance);
    }

    public static void stopSound(String namespace, Identifier soundId, SoundSource source) {
        requireExtension(namespace);
        if (soundId == null || !namespace.equals(soundId.getNamespace()) || source == null) throw new IllegalArgumentException("sound id and source must belong to extension " + namespace);
        Minecraft.getInstance().getSoundManager().stop(soundId, source);
    }

    /**
     * Ids that are unknown or absent from the last published evaluation read as false.
     */
    public static boolean isActive(String ruleId) {
        Boolean active = activeRules.get(ruleId);
        return active != null && active;
    }

    /** Disables or enables one rule from a registered extension. */
    public static void setExtensionRuleEnabled(String namespace, String path, boolean enabled) {
        // extensionRuleId rejects unknown rules and rules of disabled extensions before the engine
        // is touched.
        ENGINE.setRuleEnabled(extensionRuleId(namespace, path), enabled);
    }

    /** Sets one extension rule's gain, bounded to between 0 and 3. */
    public static void setExtensionRuleVolume(String namespace, String path, float volume) {
        // Both ends are inclusive: 0 and 3.0 pass, while 3.01 or NaN throws.
        if (Float.isNaN(volume) || Float.isInfinite(volume) || volume < 0f || volume > MAX_EXTENSION_RULE_GAIN) {
            throw new IllegalArgumentException("rule gain must be between 0 and 3");
        }
        ENGINE.setRuleVolume(extensionRuleId(namespace, path), volume);
    }

    /** Returns the extension's live gain percentage. */
    public static float getExtensionVolumePercent(String namespace) {
        requireExtension(namespace);
        return AmbiCoreClient.extensionVolumePercent(namespace);
    }

    /** Sets the extension's bounded live gain percentage. */
    public static void setExtensionVolumePercent(String namespace, float percent) {
        requireExtension(namespace);
        // The stored value is whatever AcousticBounds returns for the request, not the raw
        // percent.
        float bounded = AcousticBounds.extensionVolumePercent(percent);
        AmbiCoreClient.setExtensionVolumePercent(namespace, bounded);
    }

    /** Requests a temporary acoustic adjustment on behalf of a registered extension. */
    public static AcousticModifierHandle requestAcousticModifier(
            String namespace,
            String path,
            int priority,
            float gainMultiplier,
            float lowPassGain,
            float lowPassGainHF,
            int durationTicks
    ) {
        requireExtension(namespace);
        // Arguments go to the client's modifier registry unchanged, and the handle wraps the
        // registry's result so callers can cancel early.
        return new AcousticModifierHandle(AmbiCoreClient.requestAcousticModifier(
                namespace, path, priority, gainMultiplier, lowPassGain, lowPassGainHF, durationTicks));
    }

    /** Handle for a temporary acoustic adjustment requested by an extension. */
    public static final class AcousticModifierHandle {
        private final TemporaryAcousticModifierRegistry.Handle delegate;
        private AcousticModifierHandle(TemporaryAcousticModifierRegistry.Handle delegate) {
            this.delegate = delegate;
        }
        /**
         * Returns whatever the registry handle reports for the cancellation.
         */
        public boolean cancel() { return delegate.cancel(); }
    }

    public static void addListener(AmbiListener listener) {
        if (listener == null) throw new IllegalArgumentException("listener must not be null");
        LISTENERS.add(listener);
    }

    /**
     * Replaces the probe rules completely and resyncs at once; an empty list removes them all.
     */
    public static void setProbeRules(List<RuleSpec> specs) {
        PROBE_RULES.clear();
        PROBE_RULES.addAll(specs);
        syncEngine();
    }

    /**
     * A later output with the same id overwrites an earlier one. The map and context are stored
     * before CONTEXT_UPDATED is sent, so a listener calling isActive sees this evaluation, and the
     * event carries an empty rule id.
     */
    public static void publishEvaluation(List<RuleOutput> outputs, AmbiContext context) {
        Map<String, Boolean> next = new LinkedHashMap<>();
        for (RuleOutput output : outputs) next.put(output.id, output.active);
        activeRules = Collections.unmodifiableMap(next);
        currentContext = context;
        notifyListeners(AmbiEvent.CONTEXT_UPDATED, "", context);
    }

    public static Engine engine() { return ENGINE; }

    /**
     * Runs listeners on the caller's thread in registration order; an exception from one
     * propagates and the rest are skipped for that event.
     */
    private static void notifyListeners(AmbiEvent event, String id, AmbiContext context) {
        for (AmbiListener listener : LISTENERS) listener.onEvent(event, id, context);
    }

    /**
     * Builds the complete lists on every call rather than applying changes: enabled extensions in
     * registration order, then probe rules. One-shots come only from extensions, and disabled
     * extensions contribute nothing.
     */
    private static void syncEngine() {
        List<RuleSpec> rules = new ArrayList<>();
        List<OneShotSpec> oneShots = new ArrayList<>();
        for (ExtensionData extension : EXTENSIONS.values()) {
            if (!extension.enabled) continue;
            rules.addAll(extension.rules);
            oneShots.addAll(extension.oneShots);
        }
        rules.addAll(PROBE_RULES);
        ENGINE.syncRules(rules);
        ENGINE.syncOneShots(oneShots);
    }

    /**
     * Single-use collector; nothing reaches the engine until register is called.
     */
    public static final class ExtensionBuilder {

        private final String namespace;
        private String displayName = "";
        private Identifier icon;
        /**
         * Defaults to the current version, so a builder that never calls requiresApi registers
         * enabled.
         */
        private int requiredApi = API_VERSION;
        private ConfigSpec config;
        private Function<Screen, Screen> configScreen;
        private final List<RuleSpec> rules = new ArrayList<>();
        private final List<OneShotSpec> oneShots = new ArrayList<>();

        private ExtensionBuilder(String namespace) {
            if (namespace == null || namespace.isEmpty()) throw new IllegalArgumentException("extension namespace must not be empty");
            this.namespace = namespace;
        }

        public ExtensionBuilder displayName(String displayName) {
            // Null is stored as an empty name.
            this.displayName = displayName == null ? "" : displayName;
            return this;
        }

        public ExtensionBuilder icon(Identifier icon) {
            this.icon = icon;
            return this;
        }

        public ExtensionBuilder requiresApi(int version) {
            // Only values below 1 are rejected here; versions above API_VERSION are accepted and
            // handled by register.
            if (version < 1) throw new IllegalArgumentException("required API version must be positive");
            this.requiredApi = version;
            return this;
        }

        public ExtensionBuilder config(ConfigSpec config) {
            this.config = config;
            return this;
        }

        public ExtensionBuilder configScreen(Function<Screen, Screen> configScreen) {
            this.configScreen = configScreen;
            return this;
        }

        public ExtensionBuilder rule(RuleSpec spec) {
            if (spec == null) throw new IllegalArgumentException("rule must not be null");
            rules.add(spec);
            return this;
        }

        public ExtensionBuilder oneShot(OneShotSpec spec) {
            if (spec == null) throw new IllegalArgumentException("one-shot must not be null");
            oneShots.add(spec);
            return this;
        }

        /**
         * Returns false when the extension needs a newer API, but the extension is still stored so
         * menus can list it as unavailable. The mismatch warning is logged before the duplicate
         * check, so a duplicate namespace can both warn and throw. Rule and one-shot lists are
         * copied, so later builder calls do not change what was registered, and the engine is
         * resynced at once.
         */
        public boolean register() {
            boolean enabled = requiredApi <= API_VERSION;
            if (!enabled && REPORTED_API_MISMATCHES.add(namespace)) {
                LOGGER.warn("extension {} requires AmbiEngine API version {}, current version {}; its configuration is unavailable",
                        namespace, requiredApi, API_VERSION);
            }
            if (EXTENSIONS.containsKey(namespace)) throw new IllegalStateException("extension already registered: " + namespace);
            EXTENSIONS.put(namespace, new ExtensionData(namespace, displayName, icon, requiredApi, config, configScreen,
                    new ArrayList<>(rules), new ArrayList<>(oneShots), enabled));
            syncEngine();
            return enabled;
        }
    }

    /**
     * Fluent wrapper over RuleSpec.Builder; each setter forwards its arguments unchanged and
     * returns this builder.
     */
    public static final class RuleBuilder {
        private final RuleSpec.Builder delegate;

        private RuleBuilder(String id) {
            this.delegate = RuleSpec.builder(id);
        }

        public RuleBuilder sound(String soundId) { delegate.sound(soundId); return this; }
        public RuleBuilder group(String group) { delegate.group(group); return this; }
        public RuleBuilder priority(int priority) { delegate.priority(priority); return this; }
        public RuleBuilder stabilityTicks(int ticks) { delegate.stabilityTicks(ticks); return this; }
        public RuleBuilder volume(float volume) { delegate.volume(volume); return this; }
        public RuleBuilder fadePerTick(float fadeIn, float fadeOut) { delegate.fadePerTick(fadeIn, fadeOut); return this; }
        public RuleBuilder indoorMultiplier(float multiplier) { delegate.indoorMultiplier(multiplier); return this; }
        public RuleBuilder volumeScaleSensor(String sensorId) { delegate.volumeScaleSensor(sensorId); return this; }
        public RuleBuilder muteMusic() { delegate.muteMusic(); return this; }
        public RuleBuilder duck(String pattern, float factor) { delegate.duck(pattern, factor); return this; }
        /**
         * Adapts the public condition to the engine's interface; each test wraps the engine's view
         * in a new EngineContextBridge.
         */
        public RuleBuilder when(AmbiCondition condition) {
            if (condition == null) throw new IllegalArgumentException("condition must not be null");
            delegate.when(new RuleCondition() {
                @Override public boolean test(ContextView context) { return condition.test(new EngineContextBridge(context)); }
            });
            return this;
        }

        public RuleSpec build() { return delegate.build(); }
    }

    /**
     * Inclusive upper bound for setExtensionRuleVolume.
     */
    public static final float MAX_EXTENSION_RULE_GAIN = 3f;

    /**
     * Rule ids are namespace:path, so namespace rain and path drips give rain:drips, which must be
     * one of that extension's rule ids. Missing input or an unknown rule throws
     * IllegalArgumentException; a known rule of a disabled extension throws IllegalStateException.
     */
    private static String extensionRuleId(String namespace, String path) {
        if (namespace == null || namespace.isEmpty() || path == null || path.isEmpty()) {
            throw new IllegalArgumentException("extension namespace and rule path are required");
        }
        ExtensionData extension = EXTENSIONS.get(namespace);
        String ruleId = namespace + ":" + path;
        if (extension == null || !extension.ruleIds.contains(ruleId)) {
            throw new IllegalArgumentException("extension rule is not registered: " + ruleId);
        }
        if (!extension.enabled) throw new IllegalStateException("extension requires an unsupported AmbiEngine API version: " + namespace);
        return ruleId;
    }

    /**
     * Guard used by the sound and gain calls; an absent namespace and a disabled one both throw
     * IllegalStateException.
     */
    private static ExtensionData requireExtension(String namespace) {
        ExtensionData extension = EXTENSIONS.get(namespace);
        if (extension == null) throw new IllegalStateException("extension is not registered: " + namespace);
        if (!extension.enabled) throw new IllegalStateException("extension requires an unsupported AmbiEngine API version: " + namespace);
        return extension;
    }

    /**
     * Fixed record of one registration, built from the builder's copied lists.
     */
    private static final class ExtensionData {
        private final String namespace, displayName;
        private final Identifier icon;
        private final int requiredApi;
        private final ConfigSpec config;
        private final Function<Screen, Screen> configScreen;
        private final List<RuleSpec> rules;
        /**
         * Derived from the rules' ids in order; duplicate ids collapse into one entry.
         */
        private final Set<String> ruleIds;
        private final List<OneShotSpec> oneShots;
        private final boolean enabled;

        private ExtensionData(String namespace, String displayName, Identifier icon, int requiredApi, ConfigSpec config,
                              Function<Screen, Screen> configScreen, List<RuleSpec> rules, List<OneShotSpec> oneShots,
                              boolean enabled) {
            this.namespace = namespace;
            this.displayName = displayName;
            this.icon = icon;
            this.requiredApi = requiredApi;
            this.config = config;
            this.configScreen = configScreen;
            this.rules = rules;
            this.ruleIds = new LinkedHashSet<>();
            for (RuleSpec rule : rules) this.ruleIds.add(rule.id);
            this.oneShots = oneShots;
            this.enabled = enabled;
        }
    }

    /**
     * Each instance shows one page, and paging replaces the screen with a new instance for the
     * neighbouring page.
     */
    private static final class ExtensionHubScreen extends Screen {
        private final Screen parent;
        private final int page;
        /**
         * Message from the last failed open; it survives re-init of this instance and is cleared
         * only by a successful open.
         */
        private Component factoryError;

        private ExtensionHubScreen(Screen parent, int page) {
            super(Component.literal("AmbiEngine"));
            this.parent = parent;
            this.page = page;
        }

        @Override protected void init() {
            List<ExtensionMenuModel.Entry<ExtensionData>> candidates = new ArrayList<>();
            for (ExtensionData extension : EXTENSIONS.values()) {
                candidates.add(new ExtensionMenuModel.Entry<>(
                        extension.namespace, extension.displayName, extension.enabled,
                        extension.requiredApi <= API_VERSION, extension.configScreen != null, extension));
            }
            List<ExtensionMenuModel.Entry<ExtensionData>> entries = ExtensionMenuModel.visibleEntries(candidates);
            int size = ExtensionMenuModel.pageSize(height, false, true), pages = ExtensionMenuModel.pageCount(entries.size(), size);
            // The local page shadows the field and is what the pager buttons use. Example: with 10
            // entries, a page size of 4 and a page count of 3, a requested page 5 becomes 2 and
            // shows entries 8 and 9. With no entries and a page count of 0, min gives -1 and max
            // lifts it to 0, so from and to are both 0 and no rows are built.
            int page = Math.max(0, Math.min(this.page, pages - 1)), from = page * size, to = Math.min(entries.size(), from + size);
            addRenderableWidget(Button.builder(Component.translatable("ambicore.settings.open"), button ->
                    Minecraft.getInstance().setScreenAndShow(createNativeSettingsScreen(this))
            ).bounds(width / 2 - 100, 48, 200, 20).build());
            int list = ExtensionMenuModel.extensionListTop(false, true);
            for (int index = from; index < to; index++) {
                ExtensionMenuModel.Entry<ExtensionData> entry = entries.get(index);
                String label = entry.sortName();
                // Unavailable entries keep their place in the list, with a translated suffix and
                // an inactive button.
                if (!entry.enabled || !entry.apiSupported || !entry.hasConfigScreen) {
                    label = label + " - " + Component.translatable("ambicore.extension.unavailable").getString();
                }
                // Row offsets count from the page's first entry, so every page starts at the list
                // top.
                Button button = Button.builder(Component.literal(label), clicked -> openExtension(entry))
                        .bounds(width / 2 - 100, list + (index - from) * ExtensionMenuModel.buttonStride(), 200, 20).build();
                button.active = entry.enabled && entry.apiSupported && entry.hasConfigScreen;
                addRenderableWidget(button);
            }
            // Previous on the first page asks for page -1 and Next on the last asks past the end;
            // the new screen's clamping in init keeps both on a valid page.
            if (pages > 1) {
                addRenderableWidget(Button.builder(Component.literal("Previous"), button ->
                        Minecraft.getInstance().setScreenAndShow(new ExtensionHubScreen(parent, page - 1))
                ).bounds(width / 2 - 100, height - 50, 95, 20).build());
                addRenderableWidget(Button.builder(Component.literal("Next"), button ->
                        Minecraft.getInstance().setScreenAndShow(new ExtensionHubScreen(parent, page + 1))
                ).bounds(width / 2 + 5, height - 50, 95, 20).build());
            }
            addRenderableWidget(Button.builder(Component.literal("Done"), button ->
                    Minecraft.getInstance().setScreenAndShow(parent)
            ).bounds(width / 2 - 100, height - 26, 200, 20).build());
        }

        /**
         * Checks run in order: unavailable extension, missing factory, factory throwing a
         * RuntimeException, factory returning null. Each failure logs, sets the message drawn
         * under the title and leaves this screen open. The factory receives this screen as its
         * parent.
         */
        private void openExtension(ExtensionMenuModel.Entry<ExtensionData> entry) {
            if (!entry.enabled || !entry.apiSupported) {
                LOGGER.warn("Extension {} is unavailable for this AmbiEngine version", entry.namespace);
                factoryError = Component.literal(entry.namespace + " is unavailable for this AmbiEngine version");
                return;
            }
            if (!entry.hasConfigScreen || entry.value.configScreen == null) {
                LOGGER.warn("Extension {} has no configuration screen factory", entry.namespace);
                factoryError = Component.literal(entry.namespace + " has no configuration screen");
                return;
            }
            Screen screen;
            try {
                screen = entry.value.configScreen.apply(this);
            } catch (RuntimeException e) {
                LOGGER.error("Unable to open configuration screen for extension {}", entry.namespace, e);
                factoryError = Component.literal("Could not open " + entry.namespace + " settings; see log");
                return;
            }
            if (screen == null) {
                LOGGER.error("Unable to open configuration screen for extension {}: factory returned null", entry.namespace);
                factoryError = Component.literal("Could not open " + entry.namespace + " settings; see log");
                return;
            }
            factoryError = null;
            Minecraft.getInstance().setScreenAndShow(screen);
        }

        @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Translucent dark backdrop, drawn before the title, the error line and the widgets.
            graphics.fill(0, 0, width, height, 0xC0101010);
            graphics.centeredText(font, title, width / 2, 20, 0xFFFFFFFF);
            if (factoryError != null) graphics.centeredText(font, factoryError, width / 2, 38, 0xFFFF5555);
            // Counts every registered extension, not only those visible in the list.
            if (registeredExtensionCount() == 0) {
                graphics.centeredText(font, Component.literal("No extensions are registered"), width / 2, height / 2, 0xFFA0A0A0);
            }
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        private int registeredExtensionCount() {
            return EXTENSIONS.size();
        }

        /**
         * Closing returns to the parent screen.
         */
        @Override public void onClose() { Minecraft.getInstance().setScreenAndShow(parent); }
    }
}
