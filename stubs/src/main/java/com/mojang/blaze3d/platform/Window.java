// Stand-in for Minecraft's Window: a fixed 1708x960 window at GUI scale 2 (854x480 GUI pixels).
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width = 1708, height = 960, guiScale = 2;

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
