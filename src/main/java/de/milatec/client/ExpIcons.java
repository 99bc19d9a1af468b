package de.milatec.client;

import de.milatec.pet.PetTraining;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** Small symbol icons from an 8-wide texture strip. */
public final class ExpIcons {
    public static final int BOOK = 0, UP = 1, HOME = 2, HEART = 3, SWORD = 4, STAR = 5, CLOCK = 6, LOCK = 7;

    private static final Identifier TEX =
            Identifier.fromNamespaceAndPath("milatec", "textures/gui/expedition/icons.png");

    private ExpIcons() {}

    public static void draw(GuiGraphicsExtractor g, int icon, int x, int y, int size) {
        // The strip is 8 icons wide, so icon must be 0..7.
        g.blit(TEX, x, y, x + size, y + size, icon / 8f, (icon + 1) / 8f, 0, 1);
    }

    /** The icon of a talent. */
    public static int talent(int talent) {
        // Any talent other than VIT or KRAFT, negatives included, shows the star.
        return switch (talent) {
            case PetTraining.VIT -> HEART;
            case PetTraining.KRAFT -> SWORD;
            default -> STAR;
        };
    }
}
