// Stand-in for Minecraft's MouseHandler: the cursor position in window pixels.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

public class MouseHandler {
    private double xpos, ypos;

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getScreenHeight();
    }

    /** Host side: moves the cursor to window pixels. */
    public void setPos(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
