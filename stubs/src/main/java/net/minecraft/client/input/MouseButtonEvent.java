// Stand-in for Minecraft's MouseButtonEvent: a mouse button going down or up at GUI pixels.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
}
