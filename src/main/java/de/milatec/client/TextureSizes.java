/*
 * Reads the pixel size of PNG textures from their header bytes and caches one result per
 * identifier, using 16x16 when a texture cannot be read.
 */
package de.milatec.client;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Reads width/height from PNG IHDR headers via the resource manager and caches them;
 * unreadable textures count as 16x16.
 */
final class TextureSizes {

	private static final Map<Identifier, int[]> CACHE = new HashMap<>();

	private TextureSizes() {
	}

	static int[] of(Identifier id) {
		// The 16x16 fallback is cached as well, so a failed texture is never re-read.
		return CACHE.computeIfAbsent(id, TextureSizes::read);
	}

	private static int[] read(Identifier id) {
		try (InputStream in = Minecraft.getInstance().getResourceManager().open(id)) {
			// In PNG, width and height are the big-endian ints at bytes 16–19 and 20–23. A shorter
			// stream throws an index exception, which is caught below.
			byte[] head = in.readNBytes(24);
			int w = (head[16] & 0xFF) << 24 | (head[17] & 0xFF) << 16 | (head[18] & 0xFF) << 8 | (head[19] & 0xFF);
			int h = (head[20] & 0xFF) << 24 | (head[21] & 0xFF) << 16 | (head[22] & 0xFF) << 8 | (head[23] & 0xFF);
			return new int[]{w, h};
		} catch (Exception e) {
			return new int[]{16, 16};
		}
	}
}
