// Stand-in for Minecraft's Gui: the open screen and the HUD drawn each frame.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /**
     * Shows the screen (null closes it) and lays it out at the window's GUI size. Opening a screen over the
     * game frees the cursor at the middle of the window.
     */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (next == null) return;
        var window = minecraft.getWindow();
        if (old == null) minecraft.mouseHandler.setPos(window.getScreenWidth() / 2.0, window.getScreenHeight() / 2.0);
        next.init(minecraft, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Draws every HUD element in order. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        for (HudElement e : HudElementRegistry.elements()) e.render(graphics, delta);
    }
}
