// Stand-in for Minecraft's permission levels (0 all, 2 gamemasters, 4 owners).
package net.minecraft.server.permissions;

public record PermissionLevel(int level) {
    public boolean check(PermissionSet permissions) {
        return permissions.level() >= level;
    }
}
