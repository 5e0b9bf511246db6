/*
 * Loads, validates and saves the client's JSON settings file, keeping an in-memory snapshot of its
 * parsed values. load() reads or creates the file and hands the JSON tree to parse(), which fills
 * in missing keys, migrates one legacy feature key, rejects malformed values and writes the tidied
 * tree back when it changed. Each setter works on a deep copy of the current tree and routes it
 * through updateConfiguration(), which re-parses, writes and only then swaps in the new snapshot.
 * Setters and readers of the tree and volume map are synchronized; the volatile fields can be read
 * without the lock.
 */
package com.brivozo.core;

import com.brivozo.core.engine.Ids;
import com.brivozo.core.engine.acoustics.AcousticBounds;
import com.brivozo.core.engine.acoustics.AcousticParameters;
import com.brivozo.core.engine.acoustics.ExtensionVolumeMixer;
import com.brivozo.core.engine.acoustics.FeatureAvailability;
import com.brivozo.core.engine.acoustics.FeatureCatalog;
import com.brivozo.core.engine.acoustics.FeatureDescriptor;
import com.brivozo.core.engine.acoustics.FeatureSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ClientConfig {
   /**
    * Logs under the fixed name "ambicore" rather than this class's name.
    */
   private static final Logger LOGGER = LoggerFactory.getLogger("ambicore");
   /**
    * Pretty-printing keeps the saved file readable and hand-editable.
    */
   private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
   /**
    * Whitelist for acousticParameter() and setAcousticParameter(). chatMentionCooldownTicks is
    * parsed and saved like the others but is not listed here, so both methods reject it.
    */
   private static final Set<String> CONFIGURABLE_ACOUSTIC_PARAMETERS = Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList("healthThreshold", "drowningAirThreshold", "explosionTinnitusDistance", "tinnitusDurationTicks", "tinnitusCooldownTicks", "waterSampleIntervalTicks", "unfocusedVolumePercent", "focusFadeTicks", "unfocusedLowPassGainHF", "worldTransitionTicks", "soundDelayMinDistance", "soundDelayMaxTicks", "airAbsorptionPerBlock", "maxAirAbsorption", "occlusionSampleIntervalTicks", "occlusionLowPassGainHF", "durabilityWarningPercent", "durabilityResetPercent")));
   /**
    * The volatile fields are replaced as a whole under the lock in updateConfiguration(), so
    * unsynchronized readers see either the old value or the new one.
    */
   volatile boolean devProbe;
   volatile boolean debugLog;
   volatile FeatureSettings featureSettings;
   volatile AcousticParameters acousticParameters;
   volatile Set<String> soundDelayEvents;
   private final Path path;
   /**
    * Final and filled in place: updateConfiguration() clears and refills this map rather than
    * replacing it, so every read of it must hold the lock.
    */
   private final Map<String, Float> extensionVolumePercentages;
   /**
    * Current normalized settings tree. Setters never edit it directly; they edit a deep copy and
    * assign it here only after parsing and writing succeed.
    */
   private JsonObject json;
   /**
    * Derived from extensionVolumePercentages as 0 to 1 fractions. It must be kept in step with
    * that map whenever the map changes.
    */
   private ExtensionVolumeMixer extensionVolumeMixer;

   private ClientConfig(Path path, JsonObject json, boolean devProbe, boolean debugLog, FeatureSettings featureSettings, AcousticParameters acousticParameters, Set<String> soundDelayEvents, Map<String, Float> extensionVolumePercentages) {
      this.path = path;
      this.json = json;
      this.devProbe = devProbe;
      this.debugLog = debugLog;
      this.featureSettings = featureSettings;
      this.acousticParameters = acousticParameters;
      this.soundDelayEvents = soundDelayEvents;
      this.extensionVolumePercentages = extensionVolumePercentages;
      // Must run after extensionVolumePercentages is assigned, since it reads that map.
      this.rebuildExtensionVolumeMixer();
   }

   /**
    * Missing file: the defaults are written first and then parsed without persisting, since they
    * are already on disk. Existing file: it is parsed with persistChanges true, so any filled-in
    * defaults or clamped values are saved back. Every failure is rethrown as
    * IllegalStateException, so a bad config stops startup instead of being silently replaced.
    */
   static ClientConfig load() {
      Path path = AmbiCore.configDirectory().resolve("ambicore.json");

      try {
         // Creates the config directory on first run so the write and read below can succeed.
         Files.createDirectories(path.getParent());
         if (!Files.exists(path)) {
            JsonObject json = defaultJson();
            write(path, json);
            return parse(path, json, false);
         } else {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
               JsonElement root = JsonParser.parseReader(reader);
               // A file holding only an array or a bare value is rejected rather than replaced
               // with defaults.
               if (!root.isJsonObject()) {
                  throw new JsonParseException("expected a JSON object");
               } else {
                  return parse(path, root.getAsJsonObject(), true);
               }
            }
         }
      } catch (IOException ex) {
         LOGGER.error("Unable to read AmbiEngine config at {}", path, ex);
         throw new IllegalStateException("Unable to load AmbiEngine config", ex);
      } catch (IllegalStateException | JsonParseException ex) {
         LOGGER.error("Invalid AmbiEngine config at {}", path, ex);
         throw new IllegalStateException("Invalid AmbiEngine config: " + path, ex);
      }
   }

   /**
    * Returns the mixer's 0 to 1 scale, not a percentage.
    */
   synchronized float extensionVolume(String namespace) {
      return this.extensionVolumeMixer.volumeFor(namespace);
   }

   /**
    * A namespace with no stored entry reports full volume, 100, not 0.
    */
   synchronized float extensionVolumePercent(String namespace) {
      Float volume = this.extensionVolumePercentages.get(namespace);
      return volume == null ? 100.0F : volume;
   }

   synchronized double acousticParameter(String key) {
      if (!CONFIGURABLE_ACOUSTIC_PARAMETERS.contains(key)) {
         throw new IllegalArgumentException("unknown acoustic parameter: " + key);
      } else {
         // Reads from the tree rather than from acousticParameters, so it returns the value as
         // stored after normalization. get(key) is never null here because parse() adds every
         // whitelisted key that is missing.
         return objectValue(this.json, "acoustics", false).get(key).getAsDouble();
      }
   }

   synchronized void setExtensionVolumePercent(String namespace, float percent) {
      // A namespace is valid when it forms a valid ID with a dummy path.
      if (namespace != null && Ids.isValid(namespace + ":x")) {
         // Bounded here and again by parse(), so the stored value is always within the mixer's
         // accepted range.
         float bounded = AcousticBounds.extensionVolumePercent(percent);
         JsonObject updated = this.json.deepCopy();
         JsonObject volumeValues = objectValue(updated, "extensionVolumes", false);
         volumeValues.addProperty(namespace, bounded);
         this.updateConfiguration(updated, "extension volume for " + namespace);
      } else {
         throw new IllegalArgumentException("invalid extension namespace: " + namespace);
      }
   }

   synchronized void setFeatureEnabled(String featureId, boolean enabled) {
      FeatureDescriptor descriptor = FeatureCatalog.get(featureId);
      // Disabling is allowed even for an unavailable feature; only turning one on is refused. An
      // unknown featureId already failed inside FeatureCatalog.get.
      if (enabled && descriptor.availability != FeatureAvailability.AVAILABLE) {
         throw new IllegalStateException("feature is not available: " + featureId);
      } else {
         JsonObject updated = this.json.deepCopy();
         objectValue(updated, "features", false).addProperty(featureId, enabled);
         this.updateConfiguration(updated, "feature " + featureId);
      }
   }

   synchronized void setAcousticParameter(String key, double value) {
      if (!CONFIGURABLE_ACOUSTIC_PARAMETERS.contains(key)) {
         throw new IllegalArgumentException("unknown acoustic parameter: " + key);
      } else if (!Double.isNaN(value) && !Double.isInfinite(value)) {
         JsonObject updated = this.json.deepCopy();
         objectValue(updated, "acoustics", false).addProperty(key, value);
         this.updateConfiguration(updated, "acoustic parameter " + key);
      } else {
         throw new IllegalArgumentException("acoustic parameter must be finite: " + key);
      }
   }

   synchronized void setDebugLoggingEnabled(boolean enabled) {
      // Only debugLog is touched; devProbe can be changed only through the file or the system
      // property.
      JsonObject updated = this.json.deepCopy();
      updated.addProperty("debugLog", enabled);
      this.updateConfiguration(updated, "debug logging");
   }

   synchronized void resetToDefaults() {
      // The fresh default tree has no extension volumes and every feature at its catalog default.
      // The ambicore.devProbe system property still overrides devProbe afterwards, through
      // parse().
      this.updateConfiguration(defaultJson(), "resetting AmbiEngine settings");
   }

   /**
    * The order matters. parse() runs first, on a tree with persistChanges false, so a value it
    * rejects throws before anything is written. The write comes before any field is swapped, so a
    * failed write leaves memory and the file in agreement. parse() also fills defaults and clamps
    * inside updated itself, so the file and json get the normalized tree.
    */
   private void updateConfiguration(JsonObject updated, String operation) {
      try {
         ClientConfig parsed = parse(this.path, updated, false);
         write(this.path, updated);
         this.json = updated;
         this.devProbe = parsed.devProbe;
         this.debugLog = parsed.debugLog;
         this.featureSettings = parsed.featureSettings;
         this.acousticParameters = parsed.acousticParameters;
         this.soundDelayEvents = parsed.soundDelayEvents;
         // Refilled rather than reassigned because the field is final.
         this.extensionVolumePercentages.clear();
         this.extensionVolumePercentages.putAll(parsed.extensionVolumePercentages);
         // The parsed instance already rebuilt its mixer from the same percentages, so it is
         // reused rather than rebuilt.
         this.extensionVolumeMixer = parsed.extensionVolumeMixer;
      } catch (IOException ex) {
         LOGGER.error("Unable to persist AmbiEngine settings while {}", operation, ex);
         throw new IllegalStateException("Unable to persist AmbiEngine settings", ex);
      }
   }

   synchronized ExtensionVolumeMixer extensionVolumeMixer() {
      return this.extensionVolumeMixer;
   }

   /**
    * Converts percentages to fractions. For example, a stored 50 becomes 0.5 and 100 becomes 1.0.
    * Only the constructor calls this.
    */
   private void rebuildExtensionVolumeMixer() {
      Map<String, Float> normalized = new LinkedHashMap<>();

      for (Map.Entry<String, Float> entry : this.extensionVolumePercentages.entrySet()) {
         normalized.put(entry.getKey(), entry.getValue() / 100.0F);
      }

      this.extensionVolumeMixer = new ExtensionVolumeMixer(normalized);
   }

   private static ClientConfig parse(Path path, JsonObject json, boolean persistChanges) throws IOException {
      // The booleanValue and objectValue calls below add missing top-level keys without flagging a
      // change. This up-front check is what makes such a file count as changed.
      boolean changed = !json.has("devProbe") || !json.has("debugLog") || !json.has("features") || !json.has("extensionVolumes") || !json.has("acoustics");
      boolean devProbe = booleanValue(json, "devProbe", false);
      boolean debugLog = booleanValue(json, "debugLog", false);
      // Single-element holder so the acoustic helpers can report changes.
      boolean[] acousticChanges = new boolean[]{changed};
      // The acoustics parsing must run before soundDelayEvents, which uses objectValue with
      // create, but the acoustics object already exists by then.
      AcousticParameters acousticParameters = acousticParameters(json, acousticChanges);
      Set<String> soundDelayEvents = soundDelayEvents(objectValue(json, "acoustics", true), acousticChanges);
      changed = acousticChanges[0];
      JsonObject featureValues = objectValue(json, "features", true);
      // The legacy key is always dropped. Whatever its stored value was, chat_notification is set
      // to true only when it is absent, so an existing chat_notification value wins.
      JsonElement legacyChatFeature = featureValues.remove("ambicore:chat_mention");
      if (legacyChatFeature != null) {
         if (!featureValues.has("ambicore:chat_notification")) {
            featureValues.addProperty("ambicore:chat_notification", Boolean.TRUE);
         }

         LOGGER.info("Migrated legacy chat-mention setting to chat notifications");
         changed = true;
      }

      Map<String, Boolean> configuredFeatures = new LinkedHashMap<>();

      // Walks the catalog, not the file, so every known feature gets an entry in
      // configuredFeatures, filled with its default when missing from the file.
      for (FeatureDescriptor descriptor : FeatureCatalog.all()) {
         JsonElement value = featureValues.get(descriptor.id);
         if (value == null) {
            featureValues.addProperty(descriptor.id, descriptor.defaultEnabled);
            configuredFeatures.put(descriptor.id, descriptor.defaultEnabled);
            changed = true;
         } else {
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
               throw new JsonParseException("features." + descriptor.id + " must be a boolean");
            }

            configuredFeatures.put(descriptor.id, value.getAsBoolean());
         }
      }

      // Unknown keys only cause a warning. They stay in the file and are left out of
      // configuredFeatures.
      for (Map.Entry<String, JsonElement> entry : featureValues.entrySet()) {
         try {
            FeatureCatalog.get(entry.getKey());
         } catch (IllegalArgumentException unknown) {
            LOGGER.warn("Ignoring unknown AmbiEngine feature config key {}", entry.getKey());
         }
      }

      JsonObject configuredVolumes = objectValue(json, "extensionVolumes", true);
      Map<String, Float> volumePercentages = new LinkedHashMap<>();

      for (Map.Entry<String, JsonElement> entry : configuredVolumes.entrySet()) {
         String namespace = entry.getKey();
         // The same ":x" check as setExtensionVolumePercent, so hand-edited namespaces meet the
         // same rule.
         if (!Ids.isValid(namespace + ":x")) {
            throw new JsonParseException("invalid extension namespace in config: " + namespace);
         }

         JsonElement element = entry.getValue();
         if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new JsonParseException("extensionVolumes." + namespace + " must be numeric");
         }

         double raw = element.getAsDouble();
         if (Double.isNaN(raw) || Double.isInfinite(raw)) {
            throw new JsonParseException("extensionVolumes." + namespace + " must be finite");
         }

         // A volume that bounding changes is logged, written back, and marks the file for
         // rewriting. The float forms are compared, so a decimal that float cannot hold exactly,
         // such as 33.3, is not taken for a clamp.
         float bounded = AcousticBounds.extensionVolumePercent((float)raw);
         // For example, 33.3 in the file becomes the float 33.3f. If bounding returns that same
         // float, nothing is rewritten; if bounding lowers it, the bounded value replaces it in
         // the tree.
         if (Float.compare((float)raw, bounded) != 0) {
            LOGGER.warn("Clamped AmbiEngine extension volume for {} from {} to {}", namespace, raw, bounded);
            configuredVolumes.addProperty(namespace, bounded);
            changed = true;
         }

         volumePercentages.put(namespace, bounded);
      }

      // Only load() of an existing file passes true. updateConfiguration writes the tree itself
      // after parse returns, and a new default file is written before parsing.
      if (changed && persistChanges) {
         write(path, json);
      }

      // Applied after the write, so the override changes only the in-memory devProbe and never the
      // saved file. Any spelling other than true or false, in any case, is an error.
      String override = System.getProperty("ambicore.devProbe");
      if (override != null) {
         if (!"true".equalsIgnoreCase(override) && !"false".equalsIgnoreCase(override)) {
            throw new JsonParseException("system property ambicore.devProbe must be true or false");
         }

         devProbe = Boolean.parseBoolean(override);
      }

      return new ClientConfig(path, json, devProbe, debugLog, new FeatureSettings(configuredFeatures), acousticParameters, soundDelayEvents, volumePercentages);
   }

   /**
    * Builds the full default tree with every catalog feature, an empty extensionVolumes object and
    * all acoustic defaults, including the default sound-delay list.
    */
   private static JsonObject defaultJson() {
      JsonObject json = new JsonObject();
      json.addProperty("devProbe", false);
      json.addProperty("debugLog", false);
      JsonObject features = new JsonObject();

      for (FeatureDescriptor descriptor : FeatureCatalog.all()) {
         features.addProperty(descriptor.id, descriptor.defaultEnabled);
      }

      json.add("features", features);
      json.add("extensionVolumes", new JsonObject());
      addAcousticParameters(json, AcousticParameters.DEFAULTS);
      return json;
   }

   /**
    * Each helper adds a missing key with its default and flags a change. normalizeParameters then
    * writes back any value that the AcousticParameters constructor produced differently from the
    * file.
    */
   private static AcousticParameters acousticParameters(JsonObject root, boolean[] changed) {
      JsonObject values = objectValue(root, "acoustics", true);
      AcousticParameters defaults = AcousticParameters.DEFAULTS;
      AcousticParameters result = new AcousticParameters(
         floatSetting(values, "healthThreshold", defaults.healthThreshold, changed),
         intSetting(values, "drowningAirThreshold", defaults.drowningAirThreshold, changed),
         floatSetting(values, "explosionTinnitusDistance", defaults.explosionTinnitusDistance, changed),
         intSetting(values, "tinnitusDurationTicks", defaults.tinnitusDurationTicks, changed),
         intSetting(values, "tinnitusCooldownTicks", defaults.tinnitusCooldownTicks, changed),
         intSetting(values, "waterSampleIntervalTicks", defaults.waterSampleIntervalTicks, changed),
         floatSetting(values, "unfocusedVolumePercent", defaults.unfocusedVolumePercent, changed),
         intSetting(values, "focusFadeTicks", defaults.focusFadeTicks, changed),
         floatSetting(values, "unfocusedLowPassGainHF", defaults.unfocusedLowPassGainHF, changed),
         intSetting(values, "worldTransitionTicks", defaults.worldTransitionTicks, changed),
         intSetting(values, "soundDelayMinDistance", defaults.soundDelayMinDistance, changed),
         intSetting(values, "soundDelayMaxTicks", defaults.soundDelayMaxTicks, changed),
         floatSetting(values, "airAbsorptionPerBlock", defaults.airAbsorptionPerBlock, changed),
         floatSetting(values, "maxAirAbsorption", defaults.maxAirAbsorption, changed),
         intSetting(values, "occlusionSampleIntervalTicks", defaults.occlusionSampleIntervalTicks, changed),
         floatSetting(values, "occlusionLowPassGainHF", defaults.occlusionLowPassGainHF, changed),
         intSetting(values, "chatMentionCooldownTicks", defaults.chatMentionCooldownTicks, changed),
         floatSetting(values, "durabilityWarningPercent", defaults.durabilityWarningPercent, changed),
         floatSetting(values, "durabilityResetPercent", defaults.durabilityResetPercent, changed)
      );
      normalizeParameters(values, result, changed);
      return result;
   }

   /**
    * A double that is finite can still overflow float. For example, 1e39 becomes float infinity
    * and is rejected here.
    */
   private static float floatSetting(JsonObject values, String key, float fallback, boolean[] changed) {
      double value = numberSetting(values, key, fallback, changed);
      float converted = (float)value;
      if (Float.isInfinite(converted) || Float.isNaN(converted)) {
         throw new JsonParseException("acoustics." + key + " must be a finite float");
      } else {
         return converted;
      }
   }

   /**
    * 20.0 passes and returns 20; 20.5 fails the rint test. The range check comes before the cast
    * because an out-of-range double would be silently saturated to Integer.MIN_VALUE or
    * Integer.MAX_VALUE.
    */
   private static int intSetting(JsonObject values, String key, int fallback, boolean[] changed) {
      double value = numberSetting(values, key, fallback, changed);
      if (value == Math.rint(value) && value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
         return (int)value;
      } else {
         throw new JsonParseException("acoustics." + key + " must be an integer");
      }
   }

   /**
    * The shared reader for float and int settings. It stores the fallback as a number, so
    * normalizedFloat and normalizedInt can rely on the key being present and numeric afterwards.
    */
   private static double numberSetting(JsonObject values, String key, double fallback, boolean[] changed) {
      JsonElement element = values.get(key);
      if (element == null) {
         values.addProperty(key, fallback);
         changed[0] = true;
         return fallback;
      } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
         double value = element.getAsDouble();
         if (!Double.isNaN(value) && !Double.isInfinite(value)) {
            return value;
         } else {
            throw new JsonParseException("acoustics." + key + " must be finite");
         }
      } else {
         throw new JsonParseException("acoustics." + key + " must be numeric");
      }
   }

   // Writes the bounded values back wherever they differ from the configured ones.
   private static void normalizeParameters(JsonObject values, AcousticParameters parameters, boolean[] changed) {
      normalizedFloat(values, "healthThreshold", parameters.healthThreshold, changed);
      normalizedInt(values, "drowningAirThreshold", parameters.drowningAirThreshold, changed);
      normalizedFloat(values, "explosionTinnitusDistance", parameters.explosionTinnitusDistance, changed);
      normalizedInt(values, "tinnitusDurationTicks", parameters.tinnitusDurationTicks, changed);
      normalizedInt(values, "tinnitusCooldownTicks", parameters.tinnitusCooldownTicks, changed);
      normalizedInt(values, "waterSampleIntervalTicks", parameters.waterSampleIntervalTicks, changed);
      normalizedFloat(values, "unfocusedVolumePercent", parameters.unfocusedVolumePercent, changed);
      normalizedInt(values, "focusFadeTicks", parameters.focusFadeTicks, changed);
      normalizedFloat(values, "unfocusedLowPassGainHF", parameters.unfocusedLowPassGainHF, changed);
      normalizedInt(values, "worldTransitionTicks", parameters.worldTransitionTicks, changed);
      normalizedInt(values, "soundDelayMinDistance", parameters.soundDelayMinDistance, changed);
      normalizedInt(values, "soundDelayMaxTicks", parameters.soundDelayMaxTicks, changed);
      normalizedFloat(values, "airAbsorptionPerBlock", parameters.airAbsorptionPerBlock, changed);
      normalizedFloat(values, "maxAirAbsorption", parameters.maxAirAbsorption, changed);
      normalizedInt(values, "occlusionSampleIntervalTicks", parameters.occlusionSampleIntervalTicks, changed);
      normalizedFloat(values, "occlusionLowPassGainHF", parameters.occlusionLowPassGainHF, changed);
      normalizedInt(values, "chatMentionCooldownTicks", parameters.chatMentionCooldownTicks, changed);
      normalizedFloat(values, "durabilityWarningPercent", parameters.durabilityWarningPercent, changed);
      normalizedFloat(values, "durabilityResetPercent", parameters.durabilityResetPercent, changed);
   }

   private static void normalizedFloat(JsonObject values, String key, float bounded, boolean[] changed) {
      // Never null: numberSetting added any missing key before this runs.
      double original = values.get(key).getAsDouble();
      // The file value is narrowed to float for this comparison, so a decimal like 0.1, which
      // float cannot hold exactly, compares equal and the file is not rewritten for it.
      if (Float.compare((float)original, bounded) != 0) {
         values.addProperty(key, bounded);
         changed[0] = true;
      }
   }

   private static void normalizedInt(JsonObject values, String key, int bounded, boolean[] changed) {
      // Compared as doubles, so a file value of 20.0 equals a bounded 20 and is not rewritten.
      double original = values.get(key).getAsDouble();
      if (Double.compare(original, bounded) != 0) {
         values.addProperty(key, bounded);
         changed[0] = true;
      }
   }

   /**
    * The key set must match what acousticParameters() reads. Otherwise a freshly written default
    * file would be rewritten on its first load.
    */
   private static void addAcousticParameters(JsonObject root, AcousticParameters parameters) {
      JsonObject values = new JsonObject();
      values.addProperty("healthThreshold", parameters.healthThreshold);
      values.addProperty("drowningAirThreshold", parameters.drowningAirThreshold);
      values.addProperty("explosionTinnitusDistance", parameters.explosionTinnitusDistance);
      values.addProperty("tinnitusDurationTicks", parameters.tinnitusDurationTicks);
      values.addProperty("tinnitusCooldownTicks", parameters.tinnitusCooldownTicks);
      values.addProperty("waterSampleIntervalTicks", parameters.waterSampleIntervalTicks);
      values.addProperty("unfocusedVolumePercent", parameters.unfocusedVolumePercent);
      values.addProperty("focusFadeTicks", parameters.focusFadeTicks);
      values.addProperty("unfocusedLowPassGainHF", parameters.unfocusedLowPassGainHF);
      values.addProperty("worldTransitionTicks", parameters.worldTransitionTicks);
      values.addProperty("soundDelayMinDistance", parameters.soundDelayMinDistance);
      values.addProperty("soundDelayMaxTicks", parameters.soundDelayMaxTicks);
      values.addProperty("airAbsorptionPerBlock", parameters.airAbsorptionPerBlock);
      values.addProperty("maxAirAbsorption", parameters.maxAirAbsorption);
      values.addProperty("occlusionSampleIntervalTicks", parameters.occlusionSampleIntervalTicks);
      values.addProperty("occlusionLowPassGainHF", parameters.occlusionLowPassGainHF);
      values.addProperty("chatMentionCooldownTicks", parameters.chatMentionCooldownTicks);
      values.addProperty("durabilityWarningPercent", parameters.durabilityWarningPercent);
      values.addProperty("durabilityResetPercent", parameters.durabilityResetPercent);
      JsonArray delayEvents = new JsonArray();

      for (String id : DEFAULT_SOUND_DELAY_EVENTS) {
         delayEvents.add(id);
      }

      values.add("soundDelayEvents", delayEvents);
      root.add("acoustics", values);
   }

   /**
    * Declared below the methods that use it. It is still initialized when the class loads, before
    * any of those methods can run.
    */
   private static final List<String> DEFAULT_SOUND_DELAY_EVENTS = Collections.unmodifiableList(Arrays.asList(
      "minecraft:entity.lightning_bolt.thunder",
      "minecraft:entity.generic.explode",
      "minecraft:entity.firework_rocket.blast",
      "minecraft:entity.firework_rocket.blast_far",
      "minecraft:entity.firework_rocket.large_blast",
      "minecraft:entity.firework_rocket.large_blast_far"
   ));

   /**
    * A missing list is filled with the defaults and flagged for saving. A present list is never
    * changed, only checked: it must hold at most 32 entries, each a string, a valid ID and unique.
    * Any breach throws instead of being repaired. The returned set keeps file order and cannot be
    * modified.
    */
   private static Set<String> soundDelayEvents(JsonObject values, boolean[] changed) {
      JsonElement element = values.get("soundDelayEvents");
      if (element == null) {
         JsonArray defaults = new JsonArray();
         for (String id : DEFAULT_SOUND_DELAY_EVENTS) {
            defaults.add(id);
         }
         values.add("soundDelayEvents", defaults);
         changed[0] = true;
         return Collections.unmodifiableSet(new LinkedHashSet<String>(DEFAULT_SOUND_DELAY_EVENTS));
      }
      if (!element.isJsonArray()) {
         throw new JsonParseException("acoustics.soundDelayEvents must be an array");
      }

      JsonArray array = element.getAsJsonArray();
      if (array.size() > 32) {
         throw new JsonParseException("acoustics.soundDelayEvents cannot contain more than 32 IDs");
      }

      Set<String> result = new LinkedHashSet<>();
      for (JsonElement value : array) {
         if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
            throw new JsonParseException("acoustics.soundDelayEvents entries must be strings");
         }

         String id = value.getAsString();
         if (!Ids.isValid(id)) {
            throw new JsonParseException("invalid sound ID in acoustics.soundDelayEvents: " + id);
         }

         if (!result.add(id)) {
            throw new JsonParseException("duplicate sound ID in acoustics.soundDelayEvents: " + id);
         }
      }

      return Collections.unmodifiableSet(result);
   }

   /**
    * A missing key is added with the fallback, but no change is flagged here; parse's initial
    * check covers these keys.
    */
   private static boolean booleanValue(JsonObject json, String key, boolean fallback) {
      JsonElement element = json.get(key);
      if (element == null) {
         json.addProperty(key, fallback);
         return fallback;
      } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
         return element.getAsBoolean();
      } else {
         throw new JsonParseException(key + " must be a boolean");
      }
   }

   /**
    * With create false, a missing key throws just as a wrong type does. The setters rely on parse
    * having already created these objects in json.
    */
   private static JsonObject objectValue(JsonObject json, String key, boolean create) {
      JsonElement element = json.get(key);
      if (element == null && create) {
         JsonObject object = new JsonObject();
         json.add(key, object);
         return object;
      } else if (element != null && element.isJsonObject()) {
         return element.getAsJsonObject();
      } else {
         throw new JsonParseException(key + " must be an object");
      }
   }

   private static void write(Path path, JsonObject json) throws IOException {
      // Overwrites the whole file with the pretty-printed tree plus a trailing line separator.
      Files.writeString(path, GSON.toJson(json) + System.lineSeparator(), StandardCharsets.UTF_8);
   }
}
