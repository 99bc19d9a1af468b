// Stand-in for Minecraft's InputWithModifiers: an input event with its modifier keys (bit 1: shift).
package net.minecraft.client.input;

public interface InputWithModifiers {
    int modifiers();
}
