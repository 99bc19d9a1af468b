// Stand-in for Minecraft's CuredZombieVillagerTrigger.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;

public class CuredZombieVillagerTrigger {
    /**
     * An empty body in this stub; Minecraft grants the player's matching criteria.
     */
    public void trigger(ServerPlayer player, Zombie zombie, Villager villager) {
    }
}
