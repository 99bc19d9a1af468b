package de.milatec.client;

import de.milatec.pet.PetType;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A flat, bevelled push button for the expedition screens, with an optional pet
 *  face, right-aligned text and home icon. */
public class ExpButton extends AbstractButton {

    /** Colour scheme of the button. */
    public enum Style {
        WOOD, BRASS, TEAL, GREEN, RED,
        /** No button body at all: only the optional image, dimmed when inactive
         *  and brightened on hover. */
        GHOST
    }

    /** Dark outline around the button body. */
    private static final int OUTER = 0xFF1A120A;

    private final Consumer<ExpButton> onPress;
    private Style style;
    private PetType face;  // pet face drawn left of the label
    private Component right = Component.empty();
    private boolean home;  // home icon at the right edge
    private Identifier image;  // image stretched over the button (GHOST style)

    public ExpButton(int x, int y, int w, int h, Component label,
                     Style style, Consumer<ExpButton> onPress) {
        super(x, y, w, h, label);
        this.style = style;
        this.onPress = onPress;
    }

    /** Draw a pet face left of the label. */
    public ExpButton face(PetType t) { this.face = t; return this; }

    /** Image drawn over the whole button in GHOST style. */
    public ExpButton image(Identifier tex) { this.image = tex; return this; }

    /** Text aligned to the right side of the button. */
    public ExpButton right(Component c) { this.right = c; return this; }

    /** Show a home icon at the right edge. */
    public ExpButton home(boolean h) {
        this.home = h;
        return this;
    }

    @Override
    public void onPress(InputWithModifiers input) { onPress.accept(this); }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();

        // GHOST returns before any text is drawn, so its label is never painted.
        if (style == Style.GHOST) {
            if (image != null) g.blit(image, x, y, x + w, y + h, 0, 1, 0, 1);
            if      (!active)                g.fill(x, y, x + w, y + h, 0x90101010); // gray out
            else if (isHoveredOrFocused())   g.fill(x, y, x + w, y + h, 0x40FFFFFF); // be brighter
            return;
        }

        int base, light, dark, text;
        switch (style) {
            case BRASS -> { base = 0xFFC7961C; light = 0xFFF0C850; dark = 0xFF7A560A; text = 0xFF2A1A08; }
            case TEAL  -> { base = 0xFF2E8C96; light = 0xFF6FD3DD; dark = 0xFF14505A; text = 0xFFFFFFFF; }
            case GREEN -> { base = 0xFF3E8E2E; light = 0xFF7CCB5A; dark = 0xFF1F4E16; text = 0xFFFFFFFF; }
            case RED   -> { base = 0xFFA52A20; light = 0xFFD9604F; dark = 0xFF5A120C; text = 0xFFFFFFFF; }
            // Covers WOOD.
            default    -> { base = 0xFF6A4A2E; light = 0xFF8E6A44; dark = 0xFF2E1E10; text = 0xFFF0E6D2; }
        }
        // The inactive colours replace the style entirely. Hover brightens only the base and light
        // edges and leaves the dark edge alone.
        if (!active) {
            base = 0xFF2A2420; light = 0xFF3A332D; dark = 0xFF15110D; text = 0xFF6E665C;
        } else if (isHoveredOrFocused()) {
            base = brighten(base); light = brighten(light);
        }

        // Outline, flat body, light edge top and left, dark edge bottom and right.
        g.fill(x, y, x + w, y + h, OUTER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, base);             // fill
        g.fill(x + 1, y + 1, x + w - 1, y + 2, light);                // light from above
        g.fill(x + 1, y + 1, x + 2, y + h - 1, light);                // and from the left
        g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, dark);         // shaded below
        g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, dark);
        Font font = Minecraft.getInstance().font;
        int tx = x + 4;
        if (face != null) {
            // The face is 12 px, or h - 2 on buttons under 14 high. For example, h 10 gives 8.
            int s = h >= 14 ? 12 : h - 2;
            PetFaces.draw(g, face, x + 2, y + (h - s) / 2, s);

            if (!active) g.fill(x + 2, y + (h - s) / 2, x + 2 + s, y + (h - s) / 2 + s, 0x90000000);
            tx = x + 4 + s;
        }
        // Centres the 8-px text row. For example, h 20 puts it at y + 6.
        int ty = y + (h - 8) / 2;
        // Dark brass text looks muddy with a shadow, so it is drawn without one.
        boolean shadow = !active || style != Style.BRASS;
        // With a face or right-hand text, the label is left-aligned and may be shortened.
        // Otherwise it is centred, 1 px to the right.
        if (face != null || !right.getString().isEmpty()) {
            // rw is 0 for empty right-hand text, which skips drawing it.
            int rw = ExpText.width(right);
            // Shorten a label that would run into the right-hand text or icon.
            int avail = x + w - 4 - rw - (home ? 9 : 0) - 3 - tx;
            // For example, x 0, w 120, tx 16, rw 20 with home gives avail = 120 - 4 - 20 - 9 - 3 -
            // 16 = 68.
            Component name = getMessage();
            // plainSubstrByWidth measures unscaled font pixels, so avail minus the ellipsis width
            // is divided by the text scale.
            if (ExpText.width(name) > avail) {
                name = Component.literal(font.plainSubstrByWidth(name.getString(),
                        (int) ((avail - ExpText.width("…")) / ExpText.scale())) + "…");
            }
            ExpText.draw(g, name, tx, ty, text, shadow);
            if (rw > 0)
                ExpText.draw(g, right, x + w - 4 - rw - (home ? 9 : 0), ty,
                        !active ? 0xFF8A8070 : (style == Style.BRASS ? 0xFF4A3010 : 0xFFE8D8B0), shadow);

            // The 8-px icon sits inside the 9 px held back for it in avail.
            if (home) ExpIcons.draw(g, ExpIcons.HOME, x + w - 11, ty, 8);
        } else
            ExpText.draw(g, getMessage(),
                    x + (w - ExpText.width(getMessage())) / 2 + 1, ty,
                    text, shadow);
    }

    /**
     * Adds 0x12 to each channel, capped at 255, and forces full alpha. For example, 0xFF6A4A2E
     * becomes 0xFF7C5C40.
     */
    private static int brighten(int c) {
        int r = Math.min(255, ((c >> 16) & 0xFF) + 0x12);
        int gr = Math.min(255, ((c >> 8) & 0xFF) + 0x12);
        int b = Math.min(255, (c & 0xFF) + 0x12);
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
