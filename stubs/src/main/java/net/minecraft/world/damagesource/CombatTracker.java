// Stand-in for Minecraft's CombatTracker: remembers the last damage for the death message.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private DamageSource last;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    /**
     * Keeps only the last source, whereas Minecraft's recordDamage also takes the amount.
     */
    public void recordDamage(DamageSource source) {
        last = source;
    }

    public Component getDeathMessage() {
        if (last == null) return Component.translatable("death.attack.generic", mob.getDisplayName());
        return last.getEntity() != null
                ? Component.translatable("death.attack." + last.getMsgId() + ".player", mob.getDisplayName(), last.getEntity().getDisplayName())
                : Component.translatable("death.attack." + last.getMsgId(), mob.getDisplayName());
    }
}
