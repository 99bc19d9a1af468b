// Stand-in for Minecraft's Raid: its omen level, its heroes and the victory step that rewards them.
package net.minecraft.world.entity.raid;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class Raid {
    private final int raidOmenLevel;
    private final Set<UUID> heroesOfTheVillage = new HashSet<>();

    public Raid(int raidOmenLevel) {
        this.raidOmenLevel = raidOmenLevel;
    }

    public int getRaidOmenLevel() {
        return raidOmenLevel;
    }

    public void addHeroOfTheVillage(Entity hero) {
        heroesOfTheVillage.add(hero.getUUID());
    }

    /** The stand-in raid has no waves: a tick is its victory, which rewards each hero. */
    public void tick(ServerLevel level) {
        for (Entity e : level.getAllEntities()) {
            if (!heroesOfTheVillage.contains(e.getUUID()) || !(e instanceof LivingEntity hero)) continue;
            hero.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 48000, raidOmenLevel - 1, false, false));
            if (hero instanceof ServerPlayer player) {
                player.awardStat(Stats.CUSTOM.get(Stats.RAID_WIN), 1);
                CriteriaTriggers.RAID_WIN.trigger(player);
            }
        }
    }
}
