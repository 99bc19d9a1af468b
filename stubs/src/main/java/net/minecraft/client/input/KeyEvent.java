// Stand-in for Minecraft's KeyEvent: a key going down or up.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    public boolean isEscape() {
        return key == InputConstants.KEY_ESCAPE;
    }
}
