/*
 * Builds a paged client settings menu in which each visible state (chosen section, page, whether
 * the advanced rows are shown, and an optional error line) is held in final fields of one screen
 * instance. Every change of state constructs a new instance through reopen or setError and shows
 * it, and init then rebuilds all widgets from those fields. Rows are first collected as Row values
 * by rowsForSection, then sliced into one page and turned into buttons or BoundedSlider widgets by
 * addRow. Settings are read from and written to AmbiCoreClient, and a failed write is logged and
 * reported by reopening with an error message.
 */
package com.brivozo.core;

import com.brivozo.core.engine.acoustics.AcousticBounds;
import com.brivozo.core.engine.acoustics.FeatureAvailability;
import com.brivozo.core.engine.acoustics.FeatureCatalog;
import com.brivozo.core.engine.acoustics.FeatureDescriptor;
import com.brivozo.core.engine.acoustics.FeatureGuard;
import com.brivozo.core.menu.ExtensionMenuModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AmbiEngineSettingsScreen extends Screen {
	/**
	 * Shared by this screen and ResetConfirmScreen to log failed saves and resets.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger("ambicore");
	/**
	 * The section buttons take up to three rows starting at y 34, the section title is drawn at y
	 * 101 and the error line at y 110, so setting rows begin at 116, or 14 pixels lower when an
	 * error is shown.
	 */
	private static final int CONTENT_TOP = 116;
	private static final int ROW_HEIGHT = 28;
	/**
	 * Order decides the section grid: with three columns, entries 0-2, 3-5 and 6 fill the first,
	 * second and third button rows.
	 */
	private static final String[] SECTIONS = {"system", "immersion", "player", "acoustics", "notifications", "extensions", "advanced"};
	/**
	 * Built once when the class loads and shared, read-only, by every instance.
	 */
	private static final List<Parameter> PARAMETERS = createParameters();
	private final Screen parent;
	private final List<ExtensionMenuModel.Entry<String>> extensions;
	private final String section;
	private final int page;
	private final boolean advancedExpanded;
	private final Component error;

	public AmbiEngineSettingsScreen(Screen parent, List<ExtensionMenuModel.Entry<String>> extensions) {
		this(parent, extensions, "system", 0, false, null);
	}

	private AmbiEngineSettingsScreen(Screen parent, List<ExtensionMenuModel.Entry<String>> extensions,
			String section, int page, boolean advancedExpanded, Component error) {
		super(Component.translatable("ambicore.settings.title"));
		this.parent = parent;
		// Copied into an unmodifiable list, so later changes to the caller's list do not alter the
		// rows of this screen or of the screens it reopens.
		this.extensions = Collections.unmodifiableList(new ArrayList<>(extensions));
		this.section = section;
		this.page = page;
		this.advancedExpanded = advancedExpanded;
		this.error = error;
	}

	@Override
	protected void init() {
		addSectionButtons();
		List<Row> rows = rowsForSection();
		int pageSize = pageSize();
		// Ceiling division with a floor of one page. For example, 10 rows with a page size of 4
		// give 3 pages, and 0 rows still give 1 page.
		int pageCount = Math.max(1, (rows.size() + pageSize - 1) / pageSize);
		// Clamps the stored page into range, so a page number left over from a longer list or a
		// taller window still shows the last page. With 3 pages, page 5 becomes 2, giving start 8
		// and end 10.
		int currentPage = Math.max(0, Math.min(page, pageCount - 1));
		int start = currentPage * pageSize;
		int end = Math.min(rows.size(), start + pageSize);
		int top = contentTop();
		for (int index = start; index < end; index++) {
			addRow(rows.get(index), top + (index - start) * ROW_HEIGHT);
		}
		// With several pages the reset button is narrowed and framed by previous and next buttons.
		// The clamping above keeps these requests in range, since the first page is shown for -1
		// and the last for pageCount.
		if (pageCount > 1) {
			addRenderableWidget(Button.builder(Component.translatable("ambicore.settings.previous"),
					ignored -> reopen(section, currentPage - 1, advancedExpanded, null)).bounds(width / 2 - 145, height - 54, 70, 20).build());
			addRenderableWidget(Button.builder(Component.translatable("ambicore.settings.reset"),
					ignored -> confirmReset()).bounds(width / 2 - 55, height - 54, 110, 20).build());
			addRenderableWidget(Button.builder(Component.translatable("ambicore.settings.next"),
					ignored -> reopen(section, currentPage + 1, advancedExpanded, null)).bounds(width / 2 + 75, height - 54, 70, 20).build());
		} else {
			addRenderableWidget(Button.builder(Component.translatable("ambicore.settings.reset"),
					ignored -> confirmReset()).bounds(width / 2 - 100, height - 54, 200, 20).build());
		}
		addRenderableWidget(
				Button.builder(Component.translatable("ambicore.settings.done"), button -> Minecraft.getInstance().setScreenAndShow(parent))
						.bounds(width / 2 - 100, height - 26, 200, 20).build());
	}

	private void addSectionButtons() {
		int columns = 3;
		int gap = 4;
		// Buttons are at most 96 wide and shrink to fit three across with 16 pixels of margin on
		// each side. For width 320 this gives (320 - 32 - 8) / 3 = 93, and the grid is centred at
		// left (320 - 287) / 2 = 16.
		int buttonWidth = Math.min(96, (width - 32 - gap * (columns - 1)) / columns);
		int left = (width - (columns * buttonWidth + (columns - 1) * gap)) / 2;
		for (int index = 0; index < SECTIONS.length; index++) {
			String nextSection = SECTIONS[index];
			int column = index % columns;
			int row = index / columns;
			// Switching section always goes to page 0 and collapses the advanced rows.
			Button button = Button.builder(Component.translatable("ambicore.settings.section." + nextSection),
					ignored -> reopen(nextSection, 0, false, null)).bounds(left + column * (buttonWidth + gap), 34 + row * 22,
					buttonWidth, 20).build();
			// The button for the section already shown is disabled to mark it as current.
			button.active = !section.equals(nextSection);
			addRenderableWidget(button);
		}
	}

	private List<Row> rowsForSection() {
		List<Row> rows = new ArrayList<>();
		// A collapsed advanced section has only the button that expands it, and no feature rows.
		if ("advanced".equals(section) && !advancedExpanded) {
			rows.add(Row.expandAdvanced());
			return rows;
		}
		// Feature rows come first in catalog order, followed by the section's fixed preview,
		// extension or parameter rows.
		for (FeatureDescriptor descriptor : FeatureCatalog.all()) {
			if (belongsInSection(descriptor)) {
				rows.add(Row.feature(descriptor));
			}
		}
		if ("system".equals(section)) {
			rows.add(Row.preview("ambicore:ui_click"));
		} else if ("immersion".equals(section)) {
			rows.add(Row.preview("ambicore:underwater_immersion"));
		} else if ("player".equals(section)) {
			rows.add(Row.preview("ambicore:low_health_heartbeat"));
			rows.add(Row.preview("ambicore:explosion_tinnitus"));
		} else if ("notifications".equals(section)) {
			rows.add(Row.preview("ambicore:chat_notification"));
		} else if ("extensions".equals(section)) {
			for (ExtensionMenuModel.Entry<String> extension : extensions) {
				rows.add(Row.extension(extension));
			}
		} else if ("advanced".equals(section)) {
			rows.add(Row.debugLogging());
			for (Parameter parameter : PARAMETERS) {
				rows.add(Row.parameter(parameter));
			}
		}
		return rows;
	}

	/**
	 * Maps a descriptor group to the section it appears in. The system section also takes the
	 * interface group, and the advanced section takes the debug group. Any group not named here
	 * appears in no section.
	 */
	private boolean belongsInSection(FeatureDescriptor descriptor) {
		if ("system".equals(section)) {
			return "system".equals(descriptor.group) || "interface".equals(descriptor.group);
		}
		if ("immersion".equals(section)) {
			return "immersion".equals(descriptor.group);
		}
		if ("player".equals(section)) {
			return "player".equals(descriptor.group);
		}
		if ("acoustics".equals(section)) {
			return "acoustics".equals(descriptor.group);
		}
		if ("notifications".equals(section)) {
			return "notifications".equals(descriptor.group);
		}
		if ("extensions".equals(section)) {
			return "extensions".equals(descriptor.group);
		}
		return "advanced".equals(section) && "debug".equals(descriptor.group);
	}

	private int pageSize() {
		// Fits as many whole rows as the space between the content top and 64 pixels above the
		// bottom allows, with at least one. For height 240 this gives (240 - 116 - 64) / 28 = 2,
		// or 1 when an error shown lowers the top to 130. The floor of one also keeps the
		// page-count division from dividing by zero.
		return Math.max(1, (height - contentTop() - 64) / ROW_HEIGHT);
	}

	private int contentTop() {
		return CONTENT_TOP + (error == null ? 0 : 14);
	}

	private void addRow(Row row, int y) {
		// A row's type decides which of its fields is set, and each branch reads only that field.
		if (row.type == Row.Type.FEATURE) {
			addFeatureRow(row.feature, y);
		} else if (row.type == Row.Type.PARAMETER) {
			addParameterRow(row.parameter, y);
		} else if (row.type == Row.Type.EXTENSION) {
			addExtensionRow(row.extension, y);
		} else if (row.type == Row.Type.PREVIEW) {
			addPreviewRow(row.featureId, y);
		} else if (row.type == Row.Type.DEBUG_LOG) {
			addDebugLoggingRow(y);
		} else {
			addRenderableWidget(Button.builder(Component.translatable("ambicore.settings.show_advanced"),
					ignored -> reopen(section, 0, true, null)).bounds(width / 2 - 120, y, 240, 20).build());
		}
	}

	private void addFeatureRow(FeatureDescriptor descriptor, int y) {
		Button button = Button.builder(featureMessage(descriptor), pressed -> {
			// Reads the current state at click time rather than at build time, so the toggle flips
			// whatever is stored now.
			boolean enabled = AmbiCoreClient.featureEnabled(descriptor.id);
			try {
				AmbiCoreClient.setFeatureEnabled(descriptor.id, !enabled);
				pressed.setMessage(featureMessage(descriptor));
				// A successful change reopens the screen, which clears any shown error and works out
				// again which buttons are active: this one and the section's preview buttons.
				reopen(section, page, advancedExpanded, null);
			} catch (IllegalArgumentException | IllegalStateException exception) {
				// The value may or may not have changed when saving fails. The error screen that
				// follows is rebuilt from the stored state, so the button shows what was actually
				// kept.
				showSaveError(exception);
			}
		}).bounds(width / 2 - 130, y, 260, 20).build();
		// A feature that is not AVAILABLE can still be clicked while it is enabled, so it can be
		// switched off but never switched on.
		button.active = descriptor.availability == FeatureAvailability.AVAILABLE || AmbiCoreClient.featureEnabled(descriptor.id);
		addRenderableWidget(button);
	}

	private Component featureMessage(FeatureDescriptor descriptor) {
		Component featureName = Component.translatable(descriptor.nameKey);
		// Checks run in order: the catalog availability label first, then the runtime guard state,
		// and only a feature that passes both shows its enabled or disabled state.
		if (descriptor.availability == FeatureAvailability.EXPERIMENTAL) {
			return Component.translatable("ambicore.settings.feature_experimental", featureName);
		}
		if (descriptor.availability != FeatureAvailability.AVAILABLE) {
			return Component.translatable("ambicore.settings.feature_unavailable", featureName);
		}
		FeatureGuard.Status status = AmbiCoreClient.featureStatus(descriptor.id);
		if (status.state == FeatureGuard.State.UNAVAILABLE || status.state == FeatureGuard.State.FAILED) {
			return Component.translatable("ambicore.settings.feature_unavailable", featureName);
		}
		return Component.translatable("ambicore.settings.feature_toggle", featureName, Component.translatable(
				AmbiCoreClient.featureEnabled(descriptor.id) ? "ambicore.settings.enabled" : "ambicore.settings.disabled"));
	}

	private void addParameterRow(Parameter parameter, int y) {
		double value = AmbiCoreClient.acousticParameter(parameter.key);
		// The slider opens at the stored value, saves through setAcousticParameter, and relabels
		// itself with parameterMessage as it moves.
		addRenderableWidget(new BoundedSlider(width / 2 - 130, y, parameterMessage(parameter, value), value,
				parameter.minimum, parameter.maximum, parameter.step, parameter.integer,
				next -> AmbiCoreClient.setAcousticParameter(parameter.key, next),
				next -> parameterMessage(parameter, next)));
	}

	private void addExtensionRow(ExtensionMenuModel.Entry<String> extension, int y) {
		double value = AmbiCoreClient.extensionVolumePercent(extension.namespace);
		// Extension volumes share one fixed scale, 0 to 100 percent in steps of 5. The value is
		// narrowed to float when it is saved.
		addRenderableWidget(new BoundedSlider(width / 2 - 130, y, extensionVolumeMessage(extension, value), value,
				0.0D, 100.0D, 5.0D, false, next -> AmbiCoreClient.setExtensionVolumePercent(extension.namespace, (float) next),
				next -> extensionVolumeMessage(extension, next)));
	}

	private void addPreviewRow(String featureId, int y) {
		FeatureDescriptor descriptor = FeatureCatalog.get(featureId);
		Button button = Button.builder(Component.translatable("ambicore.settings.preview", Component.translatable(descriptor.nameKey)),
				ignored -> {
					// A failed preview reopens the screen with an error, and a successful one
					// removes any error still shown.
					if (!AmbiCoreClient.previewAudio(featureId)) {
						setError(Component.translatable("ambicore.settings.preview_unavailable"));
					} else {
						clearError();
					}
				}).bounds(width / 2 - 130, y, 260, 20).build();
		// Preview needs all three conditions: the catalog marks the feature available, the user
		// has it enabled, and its guard reports READY.
		button.active = descriptor.availability == FeatureAvailability.AVAILABLE && AmbiCoreClient.featureEnabled(featureId)
				&& AmbiCoreClient.featureStatus(featureId).state == FeatureGuard.State.READY;
		addRenderableWidget(button);
	}

	private void addDebugLoggingRow(int y) {
		// Unlike the feature toggle, this button relabels itself in place and reopens the screen
		// only if an error is shown and must be cleared.
		addRenderableWidget(Button.builder(debugLoggingMessage(), button -> {
			try {
				AmbiCoreClient.setDebugLoggingEnabled(!AmbiCoreClient.debugLoggingEnabled());
				button.setMessage(debugLoggingMessage());
				clearError();
			} catch (IllegalArgumentException | IllegalStateException exception) {
				showSaveError(exception);
			}
		}).bounds(width / 2 - 130, y, 260, 20).build());
	}

	private Component debugLoggingMessage() {
		return Component.translatable("ambicore.settings.debug_logging", Component.translatable(
				AmbiCoreClient.debugLoggingEnabled() ? "ambicore.settings.enabled" : "ambicore.settings.disabled"));
	}

	private void confirmReset() {
		// The confirm screen receives this instance so that cancelling returns to it unchanged,
		// and it also receives the pieces needed to build a fresh screen after a reset.
		Minecraft.getInstance().setScreenAndShow(new ResetConfirmScreen(this, parent, extensions, section));
	}

	private void reopen(String newSection, int newPage, boolean showAdvanced, Component newError) {
		Minecraft.getInstance().setScreenAndShow(
				new AmbiEngineSettingsScreen(parent, extensions, newSection, newPage, showAdvanced, newError));
	}

	private void showSaveError(RuntimeException exception) {
		// The exception goes only to the log, while the user sees one generic save-failed message.
		LOGGER.error("Unable to update AmbiEngine settings from the configuration screen", exception);
		setError(Component.translatable("ambicore.settings.save_failed"));
	}

	private void setError(Component newError) {
		// Keeps the section, page and expanded state, and changes only the error line.
		Minecraft.getInstance().setScreenAndShow(
				new AmbiEngineSettingsScreen(parent, extensions, section, page, advancedExpanded, newError));
	}

	private void clearError() {
		// Reopens only when an error is currently shown, so a successful action with no error on
		// screen does not rebuild the widgets.
		if (error != null) {
			reopen(section, page, advancedExpanded, null);
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Background and labels are drawn before super, which draws the widgets on top of them.
		graphics.fill(0, 0, width, height, 0xC0101010);
		graphics.centeredText(this.font, this.title, width / 2, 14, 0xFFFFFFFF);
		graphics.centeredText(this.font, Component.translatable("ambicore.settings.section." + section), width / 2, 101,
				0xFFFFFFFF);
		int pageSize = pageSize();
		// Repeats the paging arithmetic from init, so the page label matches the rows actually
		// shown.
		int pageCount = Math.max(1, (rowsForSection().size() + pageSize - 1) / pageSize);
		int currentPage = Math.max(0, Math.min(page, pageCount - 1));
		if (pageCount > 1) {
			graphics.centeredText(this.font, Component.translatable("ambicore.settings.page", currentPage + 1, pageCount),
					width / 2, height - 78, 0xFFA0A0A0);
		}
		if (error != null) {
			graphics.centeredText(this.font, error, width / 2, 110, 0xFFFF5555);
		}
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	private Component parameterMessage(Parameter parameter) {
		return parameterMessage(parameter, AmbiCoreClient.acousticParameter(parameter.key));
	}

	private Component parameterMessage(Parameter parameter, double value) {
		// Integer parameters show no decimals, air absorption shows three because its values are
		// small, and everything else shows two. For example, 40.0 as an integer shows "40", and
		// 12.5 as a percent shows "12.50%".
		int decimals = parameter.integer ? 0 : "airAbsorptionPerBlock".equals(parameter.key) ? 3 : 2;
		// Locale.ROOT keeps the decimal point a dot whatever the player's locale.
		String display = String.format(Locale.ROOT, "%." + decimals + "f", value);
		if (parameter.percent) {
			display = display + "%";
		}
		return Component.translatable("ambicore.settings.parameter_value", Component.translatable("ambicore.settings.parameter." + parameter.key), Component.literal(display));
	}

	private Component extensionVolumeMessage(ExtensionMenuModel.Entry<String> extension, double volume) {
		return Component.translatable("ambicore.settings.extension_volume", Component.literal(extension.sortName()),
				Component.literal(String.format(Locale.ROOT, "%.0f", volume)));
	}

	@Override
	public void onClose() {
		// Escape goes straight back to the parent screen, as Done does.
		Minecraft.getInstance().setScreenAndShow(parent);
	}

	/**
	 * Arguments are in the order key, step, minimum, maximum, integer, percent, so the step comes
	 * before the range. For example, healthThreshold moves from 1 to 40 in steps of 1.
	 */
	private static List<Parameter> createParameters() {
		List<Parameter> parameters = new ArrayList<>();
		parameters.add(parameter("healthThreshold", 1.0D, 1.0D, 40.0D, false, false));
		parameters.add(parameter("drowningAirThreshold", 5.0D, 1.0D, 300.0D, true, false));
		parameters.add(parameter("explosionTinnitusDistance", 2.0D, 0.0D, 1024.0D, false, false));
		parameters.add(parameter("tinnitusDurationTicks", 20.0D, 1.0D, 1200.0D, true, false));
		parameters.add(parameter("tinnitusCooldownTicks", 20.0D, 0.0D, 1200.0D, true, false));
		parameters.add(parameter("waterSampleIntervalTicks", 1.0D, 1.0D, 40.0D, true, false));
		parameters.add(parameter("unfocusedVolumePercent", 5.0D, 0.0D, 100.0D, false, true));
		parameters.add(parameter("focusFadeTicks", 5.0D, 0.0D, 1200.0D, true, false));
		parameters.add(parameter("unfocusedLowPassGainHF", 0.05D, 0.0D, 1.0D, false, false));
		parameters.add(parameter("worldTransitionTicks", 5.0D, 0.0D, 1200.0D, true, false));
		parameters.add(parameter("soundDelayMinDistance", 4.0D, 0.0D, 1024.0D, true, false));
		parameters.add(parameter("soundDelayMaxTicks", 1.0D, 0.0D, 20.0D, true, false));
		// The upper bound for air absorption comes from AcousticBounds rather than being written
		// here.
		parameters.add(parameter("airAbsorptionPerBlock", 0.001D, 0.0D, AcousticBounds.MAX_AIR_ABSORPTION_PER_BLOCK, false, false));
		parameters.add(parameter("maxAirAbsorption", 0.1D, 0.0D, 2.0D, false, false));
		parameters.add(parameter("occlusionSampleIntervalTicks", 1.0D, 1.0D, 40.0D, true, false));
		parameters.add(parameter("occlusionLowPassGainHF", 0.05D, 0.0D, 1.0D, false, false));
		parameters.add(parameter("durabilityWarningPercent", 5.0D, 0.0D, 100.0D, false, true));
		parameters.add(parameter("durabilityResetPercent", 5.0D, 0.0D, 100.0D, false, true));
		return Collections.unmodifiableList(parameters);
	}

	private static Parameter parameter(String key, double step, double minimum, double maximum,
			boolean integer, boolean percent) {
		return new Parameter(key, step, minimum, maximum, integer, percent);
	}

	/**
	 * Describes one slider in the advanced section: the AmbiCoreClient key it reads and writes,
	 * its range and step, whether it is rounded to whole numbers, and whether its label ends with
	 * a percent sign.
	 */
	private static final class Parameter {
		private final String key;
		private final double step;
		private final double minimum;
		private final double maximum;
		private final boolean integer;
		private final boolean percent;

		private Parameter(String key, double step, double minimum, double maximum, boolean integer, boolean percent) {
			this.key = key;
			this.step = step;
			this.minimum = minimum;
			this.maximum = maximum;
			this.integer = integer;
			this.percent = percent;
		}
	}

	/**
	 * Holds the data for one row before it becomes a widget. Each factory sets only the field its
	 * type needs and leaves the rest null.
	 */
	private static final class Row {
		private enum Type {
			FEATURE,
			PARAMETER,
			EXTENSION,
			PREVIEW,
			DEBUG_LOG,
			EXPAND_ADVANCED
		}

		private final Type type;
		private final FeatureDescriptor feature;
		private final String featureId;
		private final Parameter parameter;
		private final ExtensionMenuModel.Entry<String> extension;

		private Row(Type type, FeatureDescriptor feature, String featureId, Parameter parameter,
				ExtensionMenuModel.Entry<String> extension) {
			this.type = type;
			this.feature = feature;
			this.featureId = featureId;
			this.parameter = parameter;
			this.extension = extension;
		}

		private static Row feature(FeatureDescriptor descriptor) {
			return new Row(Type.FEATURE, descriptor, null, null, null);
		}

		private static Row parameter(Parameter parameter) {
			return new Row(Type.PARAMETER, null, null, parameter, null);
		}

		private static Row extension(ExtensionMenuModel.Entry<String> extension) {
			return new Row(Type.EXTENSION, null, null, null, extension);
		}

		private static Row preview(String featureId) {
			return new Row(Type.PREVIEW, null, featureId, null, null);
		}

		private static Row debugLogging() {
			return new Row(Type.DEBUG_LOG, null, null, null, null);
		}

		private static Row expandAdvanced() {
			return new Row(Type.EXPAND_ADVANCED, null, null, null, null);
		}
	}

	/**
	 * Maps a stored value onto the slider's 0 to 1 position, snaps moves to whole steps within the
	 * bounds, and writes to storage only when the user lets go or a handled key changes the value,
	 * not on every drag update.
	 */
	private final class BoundedSlider extends AbstractSliderButton {
		private final double minimum;
		private final double maximum;
		private final double step;
		private final boolean integer;
		private final DoubleConsumer save;
		private final Function<Double, Component> messageFactory;
		/**
		 * normalizedValue is the clamped slider position, currentValue is the snapped real value,
		 * savedValue is the last value known to be stored, and dirty means currentValue differs
		 * from savedValue.
		 */
		private double normalizedValue;
		private double currentValue;
		private double savedValue;
		private boolean dirty;

		private BoundedSlider(int x, int y, Component initialMessage, double initialValue, double minimum,
				double maximum, double step, boolean integer, DoubleConsumer save,
				Function<Double, Component> messageFactory) {
			// The initial position is linear in the range. For example, 20.5 on a range of 1 to 40
			// gives (20.5 - 1) / 39 = 0.5.
			super(x, y, 260, 20, initialMessage, (initialValue - minimum) / (maximum - minimum));
			this.minimum = minimum;
			this.maximum = maximum;
			this.step = step;
			this.integer = integer;
			this.save = save;
			this.messageFactory = messageFactory;
			this.normalizedValue = (initialValue - minimum) / (maximum - minimum);
			this.currentValue = initialValue;
			this.savedValue = initialValue;
			// Passes the position through the overridden setValue so normalizedValue is clamped
			// before any snapping reads it.
			setValue(normalizedValue);
			updateMessage();
		}

		@Override
		protected void setValue(double value) {
			// Keeps a clamped copy of the position, because applyValue reads this field rather
			// than the superclass value.
			normalizedValue = Math.max(0.0D, Math.min(1.0D, value));
			super.setValue(value);
		}

		@Override
		protected void updateMessage() {
			// The message factory is set only after the superclass constructor returns, so this
			// check keeps any earlier call from failing.
			if (messageFactory != null) {
				setMessage(messageFactory.apply(currentValue));
			}
		}

		@Override
		protected void applyValue() {
			// Snap the slider position to the nearest step within the bounds.
			double rawValue = minimum + normalizedValue * (maximum - minimum);
			// Rounds to the nearest whole number of steps from the minimum. On the 1 to 40 range
			// with step 1, position 0.5 gives raw 20.5, then round(19.5) = 20 steps, so the value
			// is 21.
			currentValue = minimum + Math.round((rawValue - minimum) / step) * step;
			// Clamping follows snapping because rounding can pass the maximum when the range is
			// not a whole number of steps. On the 1 to 300 range with step 5, position 1 gives
			// round(299 / 5) = 60 steps, or 301, which is then clamped to 300.
			currentValue = Math.max(minimum, Math.min(maximum, currentValue));
			if (integer) {
				// Removes any fractional remainder left by multiplying the step, so integer
				// parameters hold exact whole numbers.
				currentValue = Math.rint(currentValue);
			}
			// The exact comparison means any snapped change, even a single step, marks the slider
			// for saving.
			dirty = Double.compare(savedValue, currentValue) != 0;
		}

		@Override
		public void onRelease(MouseButtonEvent event) {
			// Lets the superclass finish the drag before the final snapped value is saved.
			super.onRelease(event);
			saveIfChanged();
		}

		@Override
		public boolean keyPressed(KeyEvent event) {
			boolean handled = super.keyPressed(event);
			if (handled) {
				// Only a key the superclass handled saves, so other keys never write a value.
				saveIfChanged();
			}
			return handled;
		}

		private void saveIfChanged() {
			if (!dirty) {
				return;
			}
			try {
				save.accept(currentValue);
				// The saved value is updated only after save.accept returns. If it throws, dirty
				// stays set and the failure is shown through showSaveError.
				savedValue = currentValue;
				dirty = false;
				clearError();
			} catch (IllegalArgumentException | IllegalStateException exception) {
				showSaveError(exception);
			}
		}
	}

	/**
	 * Asks for confirmation before resetting all settings. Its fields carry enough to return to
	 * the exact settings screen that opened it, or to build a new one for the same section.
	 */
	private static final class ResetConfirmScreen extends Screen {
		private final AmbiEngineSettingsScreen settingsScreen;
		private final Screen parent;
		private final List<ExtensionMenuModel.Entry<String>> extensions;
		private final String section;

		private ResetConfirmScreen(AmbiEngineSettingsScreen settingsScreen, Screen parent,
				List<ExtensionMenuModel.Entry<String>> extensions, String section) {
			super(Component.translatable("ambicore.settings.reset_title"));
			this.settingsScreen = settingsScreen;
			this.parent = parent;
			this.extensions = extensions;
			this.section = section;
		}

		@Override
		protected void init() {
			addRenderableWidget(Button.builder(Component.translatable("ambicore.settings.reset_confirm"), button -> {
				try {
					AmbiCoreClient.resetSettings();
					// After a reset the settings screen is rebuilt at page 0 with the advanced
					// rows collapsed, since the old values and page positions no longer apply.
					Minecraft.getInstance().setScreenAndShow(new AmbiEngineSettingsScreen(parent, extensions, section,
							0, false, null));
				} catch (IllegalArgumentException | IllegalStateException exception) {
					LOGGER.error("Unable to reset AmbiEngine settings", exception);
					// On failure the screen still returns to the same section, with the
					// save-failed message in place of the reset result.
					Minecraft.getInstance().setScreenAndShow(new AmbiEngineSettingsScreen(parent, extensions, section,
							0, false, Component.translatable("ambicore.settings.save_failed")));
				}
			}).bounds(width / 2 - 105, height / 2 + 10, 100, 20).build());
			addRenderableWidget(Button.builder(Component.translatable("ambicore.settings.cancel"),
					button -> Minecraft.getInstance().setScreenAndShow(settingsScreen))
					.bounds(width / 2 + 5, height / 2 + 10, 100, 20).build());
		}

		@Override
		public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			graphics.fill(0, 0, width, height, 0xC0101010);
			graphics.centeredText(this.font, this.title, width / 2, height / 2 - 28, 0xFFFFFFFF);
			graphics.centeredText(this.font, Component.translatable("ambicore.settings.reset_message"),
					width / 2, height / 2 - 8, 0xFFFFFFFF);
			super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}

		@Override
		public void onClose() {
			// Escape acts as Cancel and returns to the settings screen that opened this one.
			Minecraft.getInstance().setScreenAndShow(settingsScreen);
		}
	}
}
