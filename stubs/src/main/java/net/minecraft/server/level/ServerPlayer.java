// Stand-in for Minecraft's ServerPlayer: connection, messages, stats, advancements, permissions, game mode.
package net.minecraft.server.level;


import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final ServerStatsCounter stats;
    private final PlayerAdvancements advancements;
    private PermissionSet permissions;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, PermissionSet permissions,
                        ServerStatsCounter stats, PlayerAdvancements advancements) {
        super(level, profile);
        this.server = server;
        this.permissions = permissions;
        this.stats = stats;
        this.advancements = advancements;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public void awardStat(Stat<?> stat, int amount) {
        stats.increment(stat, amount);
    }

    public void awardKillStat(LivingEntity victim) {
        awardStat(Stats.ENTITY_KILLED.get(victim.getType()), 1);
    }

    public GameType gameMode() {
        return gameMode;
    }

    /**
     * Only the field changes; Minecraft also updates the player's abilities and tells the client
     * and the other players about the new mode.
     */
    public void setGameMode(GameType mode) {
        gameMode = mode;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    // messages: printed by the server's message sink

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        server.sendToPlayer(this, message, overlay);
    }

    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message, true);
    }

    // experience

    public void setExperienceLevels(int levels) {
        experienceLevel = Math.max(0, levels);
    }

    public void setExperiencePoints(int points) {
        experienceProgress = Math.max(0, Math.min(points, getXpNeededForNextLevel() - 1)) / (float) getXpNeededForNextLevel();
    }

    /** Each tick: cooldowns, effects, and picking up items lying close by. */
    @Override
    public void tick() {
        super.tick();
        getCooldowns().tick();
        // Unlike Minecraft, no pickup animation or sound is sent, and only item entities are
        // collected, not experience orbs or arrows.
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0),
                i -> i.isAlive() && !i.hasPickUpDelay())) {
            int before = item.getItem().getCount();
            var kind = item.getItem().getItem();
            getInventory().add(item.getItem());
            int taken = before - item.getItem().getCount();
            if (taken > 0) awardStat(Stats.ITEM_PICKED_UP.get(kind), taken);
            if (item.getItem().isEmpty()) item.discard();
        }
    }

}
