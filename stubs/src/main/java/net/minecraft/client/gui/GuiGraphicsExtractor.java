// Stand-in for Minecraft's GuiGraphicsExtractor: the draw calls of one frame, which show nothing but are recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    /** A text drawn at GUI pixels (after the pose); {@code component} is null when plain text was drawn. */
    public record Text(String text, Component component, int x, int y, int color) {
    }

    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Text> texts = new ArrayList<>();
    private final List<Identifier> blits = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private List<Component> tooltip = List.of();

    public GuiGraphicsExtractor(int guiHeight) {
        this.height = guiHeight;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * fill and outline draw and record nothing here, unlike Minecraft's, which paint the rectangle
     * or its border.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    /**
     * Only the texture is kept; Minecraft draws that region of it.
     */
    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        blits.add(texture);
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        record(text.getString(), text, x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        record(text.getString(), null, x, y, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record(text, null, x, y, color);
    }

    private void record(String text, Component component, int x, int y, int color) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        texts.add(new Text(text, component, Math.round(at.x), Math.round(at.y), color));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /**
     * Font and position are ignored; Minecraft draws the tooltip there.
     */
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = List.copyOf(lines);
    }

    // ---- host side: what was drawn ----

    public List<Text> texts() {
        return texts;
    }

    public List<Identifier> blits() {
        return blits;
    }

    public List<ItemStack> items() {
        return items;
    }

    public List<Component> tooltip() {
        return tooltip;
    }
}
