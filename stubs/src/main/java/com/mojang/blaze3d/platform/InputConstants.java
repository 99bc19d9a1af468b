// Stand-in for Minecraft's InputConstants: key codes and the keys a mapping can be bound to.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_SPACE = 32, KEY_BACKSPACE = 259, KEY_ESCAPE = 256, KEY_ENTER = 257, KEY_LSHIFT = 340, KEY_RSHIFT = 344;
    public static final int MOUSE_BUTTON_LEFT = 0;

    /** No key: a mapping bound to it is never pressed. */
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private InputConstants() {
    }

    /** Keyboard keys and mouse buttons. */
    public enum Type {
        KEYSYM, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }
}
