/*
 * Rewrites the damage argument at the start of hurtServer, so the rest of that method works with
 * the scaled amount. First, the victim's own pet selects at most one defensive factor of 1 minus a
 * Perks fraction at the wearer's pet level. Then, if the attacker is a different player, that
 * player's pet may add one offensive factor of 1 plus a Perks bonus. Both factors multiply the
 * same value.
 */
package de.milatec.mixin;

import de.milatec.pet.Perks;
import de.milatec.pet.PetBuffs;
import de.milatec.pet.PetType;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Damage effects for pet wearers:
 *  - damage reduction as a passive for the wearer
 *  - damage bonuses for an attacking wearer (Ghast: projectiles, Piglin Brute: axes) */
@Mixin(LivingEntity.class)
public class LivingEntityBuffMixin {
    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true)
    private float milatec$petDamageBuffs(float damage, ServerLevel level, DamageSource source) {
        // The cast works because this mixin applies to LivingEntity.
        LivingEntity self = (LivingEntity) (Object) this;

        // === The wearer's own armor (defensive) ===
        PetType own = PetBuffs.of(self);
        // Each branch checks a different pet type, so at most one reduction applies. For example,
        // a fraction of 0.25 turns 10 damage into 7.5.
        if (own == PetType.GHAST && source.is(DamageTypeTags.IS_EXPLOSION)) {
            damage *= (float) (1.0 - Perks.halfPercent(PetBuffs.level(self)));
        } else if (own == PetType.WARDEN && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Warden wearers take less damage from every source except those tagged as bypassing
            // invulnerability.
            damage *= (float) (1.0 - Perks.deepArmor(PetBuffs.level(self)));
        } else if (own == PetType.TURTLE && source.getDirectEntity() instanceof Projectile) {
            // Turtle wearers get the reduction only when the direct hitter is a projectile.
            damage *= (float) (1.0 - Perks.commonPercent(PetBuffs.level(self)));
        } else if (own == PetType.SLIME && source.is(DamageTypeTags.IS_FALL)) {
            // Fall damage is reduced; unless sneaking, the landing also bounces
            // the wearer back up.
            if (!self.isShiftKeyDown()) {
                Vec3 v = self.getDeltaMovement();
                // The bounce uses the raw fall damage, before the reduction below, and keeps
                // horizontal speed. For example, 5 damage gives 0.3 + 0.3 = 0.6; about 11.7 damage
                // or more is capped at 1.0.
                self.setDeltaMovement(v.x, Math.min(1.0, 0.3 + damage * 0.06), v.z);
                if (self instanceof ServerPlayer sp) {
                    // The new velocity is sent to the player's own client in a motion packet;
                    // wearers that are not players skip this and Perks.onBounce.
                    sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
                    Perks.onBounce(sp);
                }
            }
            // The fall reduction applies whether or not the wearer bounced.
            damage *= (float) (1.0 - Perks.slimeFallReduction(PetBuffs.level(self)));
        }

        // === The attacker's weapon (offensive) ===
        Entity attacker = source.getEntity();
        // getEntity is the responsible attacker, such as the shooter of an arrow. Excluding self
        // means a wearer never gets the offensive bonus on damage they cause themselves.
        if (attacker instanceof Player p && attacker != self) {
            PetType buff = PetBuffs.of(p);
            // The Ghast bonus needs a projectile as the direct hitter, while the player is only
            // the owner.
            if (buff == PetType.GHAST && source.getDirectEntity() instanceof Projectile) {
                damage *= (float) (1.0 + Perks.projectileBonus(PetBuffs.level(p)));
            } else if (buff == PetType.PIGLIN_BRUTE
                    && source.getDirectEntity() == p   // melee only: no axe projectiles
                    && p.getMainHandItem().is(ItemTags.AXES)) {
                // For example, a bonus of 0.2 turns 10 damage into 12.
                damage *= (float) (1.0 + Perks.axeBonus(PetBuffs.level(p)));
            }
        }
        // The returned value replaces hurtServer's damage parameter.
        return damage;
    }
}
