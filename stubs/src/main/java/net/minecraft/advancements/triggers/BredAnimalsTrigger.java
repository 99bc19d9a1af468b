// Stand-in for Minecraft's BredAnimalsTrigger.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;

public class BredAnimalsTrigger {
    /**
     * An empty body in this stub; Minecraft grants the player's matching criteria.
     */
    public void trigger(ServerPlayer player, Animal parent, Animal partner, AgeableMob offspring) {
    }
}
