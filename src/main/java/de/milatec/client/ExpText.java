package de.milatec.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Text the mod paints: the Minecraft font, scaled down slightly at large GUI scales. */
public final class ExpText {
    private ExpText() {}

    private static Font font() {
        return Minecraft.getInstance().font;
    }

    /** Text scale: (s - 1) / s at GUI scale s of 3 or more, otherwise 1. */
    public static float scale() {
        // The GUI scale is rounded first. Scale 3 gives 2/3, 4 gives 3/4, and 2 or below stays 1.
        int gs = Math.round(Minecraft.getInstance().getWindow().getGuiScale());
        return gs >= 3 ? (gs - 1f) / gs : 1f;
    }

    public static int width(Component c) {
        // Widths are rounded, so summed pieces can differ by a pixel from measuring the whole.
        return Math.round(font().width(c) * scale());
    }

    public static int width(String s) {
        return Math.round(font().width(s) * scale());
    }

    /** Draw scaled text with its row starting at {@code y}. */
    public static void draw(GuiGraphicsExtractor g, Component c, int x, int y,
                            int color, boolean shadow) {
        draw(g, c.getVisualOrderText(), x, y, color, shadow);
    }

    public static void draw(GuiGraphicsExtractor g, String s, int x, int y,
                            int color, boolean shadow) {
        draw(g, Component.literal(s), x, y, color, shadow);
    }

    public static void draw(GuiGraphicsExtractor g, FormattedCharSequence s, int x, int y,
                            int color, boolean shadow) {
        float k = scale();
        // At k = 2/3 the shift below is about 1.3 px, half of the shrink of the 8-px row.
        g.pose().pushMatrix();
        // Shift down so the scaled text stays centred in the 8-px row.
        g.pose().translate(x, y + (1f - k) * 4f);
        g.pose().scale(k, k);
        g.text(font(), s, 0, 0, color, shadow);
        g.pose().popMatrix();
    }

    /** Centred on {@code cx}, with shadow. */
    public static void centered(GuiGraphicsExtractor g, Component c, int cx, int y, int color) {
        draw(g, c, cx - width(c) / 2, y, color, true);
    }

    /** Wrap text to a width given in GUI pixels. */
    public static List<FormattedCharSequence> split(Component c, int maxWidth) {
        // The font wraps in unscaled pixels. For example, 100 GUI px at scale 2/3 allows 150.
        return font().split(c, (int) (maxWidth / scale()));
    }

    /** Line height for text blocks made of split lists. */
    public static int lineHeight() {
        // For example, at scale 3/4 this is 7.5, which rounds to 8.
        return Math.round(10 * scale());
    }
}
