// Stand-in for Minecraft's PermissionSet: the permission level a player or source has.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
}
