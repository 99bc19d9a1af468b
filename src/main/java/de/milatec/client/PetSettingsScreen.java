/*
 * Shows a settings screen with two sliders and two toggle buttons, then applies the changes when
 * it closes. The HUD and icon toggles write ClientConfig directly. The volume slider also writes
 * ClientConfig as it moves, and the interval slider keeps only a local index. onClose saves the
 * config, then sends the volume and interval to the server only when they differ from the values
 * captured at construction. The interval is sent only for admins, and only admins can move that
 * slider.
 */
package de.milatec.client;

import de.milatec.net.Network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The client settings screen: the pet sound interval (admins only, sent to the server),
 * the pet-sound volume (sent to the server when changed), the HUD toggle and the icon mode.
 */
public class PetSettingsScreen extends Screen {

	/**
	 * The allowed sound intervals in seconds, in ascending order; 0 shows as muted.
	 */
	private static final int[] INTERVALS = {0, 5, 10, 15, 20, 30, 45, 60, 90, 120, 180, 240, 300};

	private static final int W = 220;
	private final Screen parent;
	/**
	 * Starts at the entry nearest the server's current value and is compared against startInterval
	 * on close.
	 */
	private int interval; // index into INTERVALS
	private final int startInterval;
	private final int startVolume;

	public PetSettingsScreen(Screen parent) {
		super(Component.translatable("gui.milatec.settings.title"));
		this.parent = parent;
		this.interval = nearestIndex(ClientPetState.soundEvery);
		this.startInterval = interval;
		this.startVolume = ClientConfig.volume;
	}

	/**
	 * Returns the index of the closest entry. The strict comparison keeps the lower index on ties,
	 * so 25 gives index 4 (20s) rather than 30s, and 7 gives index 1 (5s). Any negative value
	 * gives 0.
	 */
	private static int nearestIndex(int secs) {
		int best = 0;
		for (int i = 1; i < INTERVALS.length; i++) {
			if (Math.abs(INTERVALS[i] - secs) < Math.abs(INTERVALS[best] - secs)) {
				best = i;
			}
		}
		return best;
	}

	@Override
	protected void init() {
		// All widgets share this centred column; rows are 24px apart, and the Done button sits at
		// +104 after a larger gap.
		int x = (width - W) / 2;
		int y = height / 2 - 50;

		// Sound interval - only admins may change it.
		AbstractSliderButton intervalSlider = new AbstractSliderButton(x, y, W, 20, Component.empty(),
				(double) interval / (INTERVALS.length - 1)) {
			{
				// The slider's message starts empty, so the label is set here at construction
				// before the user touches the slider.
				updateMessage();
			}

			@Override
			protected void updateMessage() {
				int secs = INTERVALS[interval];
				setMessage(Component.translatable("gui.milatec.settings.interval",
						secs == 0 ? Component.translatable("gui.milatec.sounds.muted")
								: Component.translatable("gui.milatec.sounds.every", secs)));
			}

			@Override
			protected void applyValue() {
				// Maps the 0..1 slider position onto the 13 entries, for example 0.5 × 12 = 6,
				// which gives 45s.
				interval = (int) Math.round(value * (INTERVALS.length - 1));
			}
		};
		// Non-admins see the slider greyed out with an explanatory tooltip.
		intervalSlider.active = ClientPetState.admin;
		intervalSlider.setTooltip(Tooltip.create(Component.translatable(ClientPetState.admin
				? "gui.milatec.settings.interval.hint" : "gui.milatec.settings.admin_only")));
		addRenderableWidget(intervalSlider);

		// Personal volume for the pet sounds.
		AbstractSliderButton volumeSlider = new AbstractSliderButton(x, y + 24, W, 20, Component.empty(),
				ClientConfig.volume / 100.0) {
			{
				updateMessage();
			}

			@Override
			protected void updateMessage() {
				setMessage(Component.translatable("gui.milatec.settings.volume",
						ClientConfig.volume == 0 ? Component.translatable("options.off")
								: Component.literal(ClientConfig.volume + "%")));
			}

			@Override
			protected void applyValue() {
				// Rounds to twentieths, so the volume is always 0..100 in steps of 5; a position
				// of 0.37 gives 7.4, then 7, then 35%.
				ClientConfig.volume = (int) Math.round(value * 20.0) * 5; // snap to 5%
			}
		};
		volumeSlider.setTooltip(Tooltip.create(Component.translatable("gui.milatec.settings.volume.hint")));
		addRenderableWidget(volumeSlider);

		// Client-only option: the HUD egg + ability cooldown.
		addRenderableWidget(Button.builder(hudLabel(), b -> {
			ClientConfig.hud = !ClientConfig.hud;
			b.setMessage(hudLabel());
		}).bounds(x, y + 48, W, 20).tooltip(Tooltip.create(Component.translatable("gui.milatec.settings.hud.hint")))
				.build());

		// Client-only option: egg items vs mob faces everywhere the pet is shown.
		addRenderableWidget(Button.builder(iconLabel(), b -> {
			ClientConfig.eggIcons = !ClientConfig.eggIcons;
			b.setMessage(iconLabel());
		}).bounds(x, y + 72, W, 20).tooltip(Tooltip.create(Component.translatable("gui.milatec.settings.icons.hint")))
				.build());

		addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(x, y + 104, W, 20).build());
	}

	private static Component iconLabel() {
		return Component.translatable("gui.milatec.settings.icons",
				Component.translatable(ClientConfig.eggIcons ? "gui.milatec.settings.icons.eggs"
						: "gui.milatec.settings.icons.heads"));
	}

	private static Component hudLabel() {
		return Component.translatable("gui.milatec.settings.hud",
				Component.translatable(ClientConfig.hud ? "options.on" : "options.off"));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
		super.extractRenderState(g, mouseX, mouseY, a);
		g.centeredText(font, title.copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
				width / 2, height / 2 - 72, 0xFFFFFFFF);
	}

	@Override
	public void onClose() {
		ClientConfig.save();
		// Compared with the value at construction, so moving the slider away and back sends
		// nothing.
		if (ClientConfig.volume != startVolume) {
			sendVolume();
		}
		// Only admins send the interval, and only when the index changed; SOUND carries the
		// seconds as text.
		if (ClientPetState.admin && interval != startInterval) {
			ClientPlayNetworking.send(new Network.ActionPayload(Network.ActionPayload.SOUND, String.valueOf(INTERVALS[interval])));
		}
		minecraft.gui.setScreen(parent);
	}

	/** Pushes the current volume to the server - a no-op if it cannot receive it. */
	static void sendVolume() {
		// Skips sending when the server cannot receive this payload type.
		if (ClientPlayNetworking.canSend(Network.ActionPayload.TYPE)) {
			ClientPlayNetworking.send(new Network.ActionPayload(Network.ActionPayload.VOLUME, String.valueOf(ClientConfig.volume)));
		}
	}
}
