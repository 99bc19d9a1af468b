package de.milatec.client;

import de.milatec.pet.PetType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The pet icon used for buttons and the hotbar HUD: the pet's spawn-egg item when egg icons
 * are enabled in the settings, otherwise the mob face texture.
 */
public final class PetFaces {

	/** Icon edge in GUI pixels. */
	public static final int SIZE = 12;

	private PetFaces() {
	}

	/** Draws the pet's icon at (x,y) with the given size, honouring the icon mode. */
	public static void draw(GuiGraphicsExtractor g, PetType t, int x, int y, int size) {
		if (ClientConfig.eggIcons) {
			drawEgg(g, t, x, y, size);
			return;
		}
		// Sizes above 24 use the "large/" variant, e.g. size 32 loads
		// textures/gui/heads/large/<id>.png.
		Identifier tex = Identifier.fromNamespaceAndPath("milatec",
				"textures/gui/heads/" + (size > 24 ? "large/" : "") + t.id + ".png");
		// UVs 0 to 1 on both axes stretch the whole texture over the size by size square.
		g.blit(tex, x, y, x + size, y + size, 0, 1, 0, 1);
	}

	/** The pet's spawn egg, scaled to the requested icon size (16px items scale with the matrix). */
	private static void drawEgg(GuiGraphicsExtractor g, PetType t, int x, int y, int size) {
		ItemStack egg = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(t.spawnEggModel())));
		// Items draw at 16px, so size 12 gives scale 0.75.
		float k = size / 16f;
		// Push and pop keep this translate and scale out of later draws.
		g.pose().pushMatrix();
		g.pose().translate(x, y);
		g.pose().scale(k, k);
		g.fakeItem(egg, 0, 0);
		g.pose().popMatrix();
	}
}
