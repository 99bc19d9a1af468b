package de.milatec.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** How the screens reach companion artwork: texture lookup, three-slice frames,
 *  bars and icons from the icon strip. */
final class CompSkin {
    private static final String ROOT = "textures/gui/companions/";

    // Index on the icon strip -- the file carries them in this very order.
    static final int SETTINGS = 0, CLOSE = 1;
    static final int SWORD = 2, SHIELD = 3, PASSIVE = 4, TRANSFER = 5, TRAINING = 6;
    static final int SEAL = 7, VITALITY = 8, STRENGTH = 9;
    static final int GIFT = 10, EXPEDITION = 11;
    static final int RECOVERING = 12, ACTIVE = 13;
    static final int LOCK = 14;
    static final int SKIN = 15;

    private CompSkin() {}

    static Identifier tex(String name) {
        return Identifier.fromNamespaceAndPath("milatec", ROOT + name + ".png");
    }

    /** Draw a frame with {@code cap}-wide left and right ends and a middle of any
     *  width, tiled from the texture's centre part. */
    static void slice3(GuiGraphicsExtractor g, Identifier t, int texW, int texH, int cap,
                       int x, int y, int w) {
        // A float width keeps the UV divisions fractional.
        float tw = texW;
        g.blit(t, x, y, x + cap, y + texH, 0f, cap / tw, 0f, 1f);
        int mid = texW - 2 * cap;
        // The middle is tiled in mid-wide pieces, with the last one cropped in UV, not squeezed.
        // For example, texW 32 and cap 6 give 20-px pieces, and w 60 fills 48 px as 20 + 20 + 8.
        // If w is under 2 * cap, nothing is tiled and the caps overlap.
        for (int dx = cap; dx < w - cap; dx += mid) {
            int part = Math.min(mid, w - cap - dx);
            g.blit(t, x + dx, y, x + dx + part, y + texH, cap / tw, (cap + part) / tw, 0f, 1f);
        }
        g.blit(t, x + w - cap, y, x + w, y + texH, (texW - cap) / tw, 1f, 0f, 1f);
    }

    /** A framed progress bar filled to {@code frac} with the given fill texture. */
    static void bar(GuiGraphicsExtractor g, int x, int y, int w, double frac, String fill) {
        slice3(g, tex("bar_frame"), 32, 8, 3, x, y, w);
        int inner = w - 6;
        // The 3-px caps leave w - 6 inside, and frac is clamped to 0..1. For example, w 50 at 0.5
        // fills 22 px.
        int fw = (int) Math.round(inner * Math.max(0.0, Math.min(1.0, frac)));
        // The fill is tiled in 16-px pieces rather than stretched.
        Identifier f = tex(fill);
        for (int dx = 0; dx < fw; dx += 16) {
            int part = Math.min(16, fw - dx);
            // The fill is 4 px tall and takes the middle two thirds of the texture's height.
            g.blit(f, x + 3 + dx, y + 2, x + 3 + dx + part, y + 6,
                    0f, part / 16f, 1f / 6f, 5f / 6f);
        }
    }

    /** A square icon from the 16-wide strip. */
    static void icon(GuiGraphicsExtractor g, int index, int x, int y, int size) {
        // Each icon spans 1/16 of the strip in U, so the index must be 0..15.
        g.blit(tex("icons"), x, y, x + size, y + size,
                index / 16f, (index + 1) / 16f, 0f, 1f);
    }
}
