package de.milatec.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/** A companion-styled push button drawn from {@link CompSkin} textures: normal and
 *  primary buttons stretch as a three-slice, settings and close are fixed squares. */
class CompButton extends AbstractButton {
    /** The looks a button can take. */
    enum Kind {
        NORMAL,     // regular button
        PRIMARY,    // highlighted main action
        SETTINGS,   // square settings button
        CLOSE       // square close button
    }

    /** Width of the square settings/close texture (height 25). */
    private static final int SQUARE = 26;
    private final Kind kind;
    private final Consumer<CompButton> onPress;
    /** Index on the 16-wide icon strip ({@link CompSkin}); -1 = none. */
    private int icon = -1;

    CompButton(int x, int y, int w, Component label, Kind kind, Consumer<CompButton> onPress) {
        // Settings and close ignore w and are always 26x25. Other kinds are 18 high, matching the
        // 18-px three-slice texture.
        super(x, y,
                kind == Kind.SETTINGS || kind == Kind.CLOSE ? SQUARE : w,
                kind == Kind.SETTINGS || kind == Kind.CLOSE ? 25 : 18, label);
        this.kind = kind;
        this.onPress = onPress;
    }

    /**
     * Returns this for chaining; a negative index means no icon.
     */
    CompButton icon(int index) { this.icon = index; return this; }

    @Override
    public void onPress(InputWithModifiers input) { onPress.accept(this); }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        int x = getX(), y = getY(), w = getWidth();
        // Hover is only shown on active buttons, so a disabled button never lights up.
        boolean hover = active && isHoveredOrFocused();

        if (kind == Kind.SETTINGS || kind == Kind.CLOSE) {
            // Fixed-size square texture, not stretched.
            String base = kind == Kind.SETTINGS ? "settings" : "close";
            // The whole texture is drawn (UV 0..1). Only settings gets a strip icon on top.
            g.blit(CompSkin.tex(hover ? base + "_hover" : base),
                    x, y, x + SQUARE, y + 25, 0, 1, 0, 1);
            if (kind == Kind.SETTINGS) CompSkin.icon(g, CompSkin.SETTINGS, x + 6, y + 7, 12);
            return;
        }

        String skin = !active ? "button_disabled"
                : kind == Kind.PRIMARY ? (hover ? "button_primary_hover" : "button_primary")
                : (hover ? "button_hover" : "button_normal");
        CompSkin.slice3(g, CompSkin.tex(skin), 32, 18, 6, x, y, w);

        int color = !active ? 0xFF8A8F99 : (kind == Kind.PRIMARY ? 0xFFFFFFFF : 0xFFE8E2D0);
        // The icon adds 12 px plus a 2-px gap, and icon and text are centred as one block. For
        // example, text 40 gives 54, so in w 100 the icon starts at x + 23 and the text at x + 37.
        int textW = ExpText.width(getMessage()) + (icon >= 0 ? 14 : 0);
        int tx = x + (w - textW) / 2;
        if (icon >= 0) {
            CompSkin.icon(g, icon, tx, y + 3, 12);
            tx += 14;
        }
        ExpText.draw(g, getMessage(), tx, y + 5, color, true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
