package de.milatec;

import com.mojang.serialization.Codec;

import de.milatec.pet.PetData;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

/** Pet-Daten als persistentes Attachment am Spieler; das Sound-Intervall als Attachment an der Overworld. */
public final class ModAttachments {
	private ModAttachments() {}

	/**
	 * Created on first access, saved with the codec, and copied to the new player on death, so pet
	 * data survives respawn.
	 */
	public static final AttachmentType<PetData> PET_DATA = AttachmentRegistry.<PetData>builder()
			.persistent(PetData.CODEC)
			.initializer(PetData::new)
			.copyOnDeath() // Pet-Daten bleiben über den Tod erhalten
			.buildAndRegister(MilaTec.id("pet_data"));

	// Default: 30 Sekunden
	public static final int DEFAULT_SOUND_SECONDS = 30;

	// serverweiter Wert, gespeichert am Attachment der Overworld
	public static final AttachmentType<Integer> SOUND_SECONDS = AttachmentRegistry.<Integer>builder()
			.persistent(Codec.INT)
			.initializer(() -> DEFAULT_SOUND_SECONDS)
			.buildAndRegister(MilaTec.id("sound_seconds"));

	public static void init() {} // erzwingt die Registrierung beim Laden der Klasse

	// ohne Server gilt der Default
	public static int soundInterval(net.minecraft.server.MinecraftServer server) {
		if (server == null) return DEFAULT_SOUND_SECONDS;
		// The first read stores the default of 30 on the overworld, so it is saved from then on.
		return server.overworld().getAttachedOrCreate(SOUND_SECONDS);
	}

	// negative Werte werden auf 0 geklemmt
	public static void setSoundInterval(net.minecraft.server.MinecraftServer server, int seconds) {
		// Unlike soundInterval, this needs a non-null server. For example, -5 is stored as 0.
		server.overworld().setAttached(ModAttachments.SOUND_SECONDS, Math.max(0, seconds));
	}
}
