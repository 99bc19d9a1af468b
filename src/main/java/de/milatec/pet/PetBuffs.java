package de.milatec.pet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Passive buff/perk queries, all gated by the player's active pet.
 */
public final class PetBuffs {
    /** Client-side mirror of the player's active pet id. */
    public static volatile String clientActive = "";

    private PetBuffs() {}

    /** The pet a player *actually gets buffs from*: active, owned, not downed. */
    public static PetType of(Entity player) {
        if (player instanceof ServerPlayer sp) {
            PetData d = PetManager.data(sp);
            PetType t = d.activeType();
            if (t == null || !d.owns(t)) return null;
            // A downed pet grants nothing until its down ticks reach 0.
            return d.downTicks(t, sp.level().getGameTime()) > 0 ? null : t;
        }
        if (player instanceof Player p && p.level().isClientSide()) {
            // Clients only have the mirrored id; ownership and down state are not checked here.
            return PetType.byId(clientActive); // client mirror
        }
        return null;
    }

    public static boolean is(Entity player, PetType type) {
        return of(player) == type;
    }

    /** The training-derived perk level of the pet that grants buffs. */
    public static int level(Entity player) {
        if (player instanceof ServerPlayer sp) {
            PetType t = of(sp);
            PetData.Progress p = t == null ? null : PetManager.data(sp).progress(t);
            // 0 when no pet grants buffs or it has no progress; always 0 off the server.
            return p == null ? 0 : PetTraining.perkLevel(p);
        }
        return 0;
    }
}
