package de.milatec.mixin;

import de.milatec.pet.PetManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A pet's fireball deals the pet's own damage instead of the vanilla fireball damage. */
@Mixin(SmallFireball.class)
public class SmallFireballMixin {
    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void milatec$petFireballDamage(EntityHitResult hit, CallbackInfo ci) {
        SmallFireball self = (SmallFireball) (Object) this;
        if (!self.entityTags().contains(PetManager.PET_FIREBALL_TAG) || !(self.level() instanceof ServerLevel level)) return;
        float damage = PetManager.fireballDamage(self.getOwner(), hit.getEntity());
        // A negative damage means the shooter is no pet: the vanilla hit goes ahead.
        if (damage < 0) return;
        hit.getEntity().hurtServer(level, self.damageSources().fireball(self, self.getOwner()), damage);
        ci.cancel();
    }
}
