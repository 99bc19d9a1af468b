// Stand-in for Minecraft's CommandBuildContext: what command building may look up (passed to CommandRegistrationCallback).
package net.minecraft.commands;

public class CommandBuildContext {
}
