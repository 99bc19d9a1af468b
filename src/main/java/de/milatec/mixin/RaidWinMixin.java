package de.milatec.mixin;

import de.milatec.pet.PetGates;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.raid.Raid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Reports a won raid to each player hero, keyed by the raid's omen level. */
@Mixin(Raid.class)
public class RaidWinMixin {
    /**
     * Runs where the victory fires the raid-win trigger for a hero, once per hero.
     */
    @ModifyArg(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/advancements/triggers/PlayerTrigger;trigger(Lnet/minecraft/server/level/ServerPlayer;)V"))
    private ServerPlayer milatec$raidWin(ServerPlayer hero) {
        PetGates.event(hero, PetGates.RAID_OMEN + ((Raid) (Object) this).getRaidOmenLevel(), 1);
        return hero;
    }
}
