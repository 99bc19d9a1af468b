package de.milatec.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/** Client-side timing for the slime flip spin. */
public final class SlimeFlip {

	/** Duration of one full flip in milliseconds. */
	private static final float FLIP_MS = 600f;
	/** Client start time per entity id, so each pet spins from rest on its first flip. */
	private static final Map<Integer, Long> START = new HashMap<>();
	/**
	 * End time in ms per entity id.
	 */
	private static final Map<Integer, Long> UNTIL = new HashMap<>();

	private SlimeFlip() {
	}

	/** Start or extend the spin; an ongoing spin keeps its phase. */
	static void start(int entityId, int ticks) {
		long now = System.currentTimeMillis();
		// putIfAbsent keeps the first start, so extending a spin does not restart its phase.
		START.putIfAbsent(entityId, now);
		// 50 ms per tick plus 500 ms, e.g. 20 ticks lasts 1500 ms.
		UNTIL.put(entityId, now + ticks * 50L + 500); // small linger
	}

	static void reset() {
		START.clear();
		UNTIL.clear();
	}

	/** Current rotation angle in degrees, 0 while not flipping. */
	public static float angle(Entity e, float partialTicks) {
		Long until = UNTIL.get(e.getId());
		if (until == null) {
			return 0;
		}
		long now = System.currentTimeMillis();
		if (now > until) {
			// Both entries are dropped on expiry, so the next flip starts from rest.
			UNTIL.remove(e.getId());
			START.remove(e.getId());
			return 0;
		}
		// E.g. 900 ms elapsed gives 300 % 600, which is 180 degrees.
		float angle = ((now - START.get(e.getId())) % (long) FLIP_MS) / FLIP_MS * 360;
		// present exactly 0 only while idle, so the renderer can skip the matrix op
		return angle == 0 ? 0.01f : angle;
	}
}
