package de.milatec.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Client-side color tint for pet entities, keyed by entity id.
 */
public final class SkinTints {

	/**
	 * Entries stay until set(-1) or reset() clears them.
	 */
	private static final Map<Integer, Integer> TINTS = new HashMap<>();

	private SkinTints() {
	}

	/** Stores the tint; -1 (opaque white) clears the entry. */
	static void set(int entityId, int color) {
		// -1 is 0xFFFFFFFF, the same as no tint, so it is removed, not stored.
		if (color == -1) {
			TINTS.remove(entityId);
		} else {
			TINTS.put(entityId, color);
		}
	}

	static void reset() {
		TINTS.clear();
	}

	/** The entity's current tint, or opaque white (no tint). */
	public static int get(int entityId) {
		return TINTS.getOrDefault(entityId, -1);
	}
}
