// Stand-in for Minecraft's LivingEntity: health, damage and death (with Fabric's events), effects, attributes, hands.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private float health;
    private boolean dead;
    private boolean baby;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private final CombatTracker combatTracker = new CombatTracker(this);
    public int hurtTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = type.maxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, a.value().getDefaultValue()
                + (a == Attributes.MAX_HEALTH ? getType().maxHealth() - 20 : 0), this::onAttributeUpdated));
    }

    /** As the game does when an attribute changes: health above a lowered maximum is cut down to it. */
    private void onAttributeUpdated(AttributeInstance attribute) {
        if (attribute.getAttribute() == Attributes.MAX_HEALTH && health > getMaxHealth()) setHealth(getMaxHealth());
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    // health, damage and death

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (health > 0) setHealth(health + amount);
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0;
    }

    /** The hit as the game runs it: Fabric's ALLOW_DAMAGE, health, AFTER_DAMAGE, then death. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive() || amount <= 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        // The game applies this multiplier when it works out fall damage, not on every hit tagged
        // as a fall.
        if (source.is(DamageTypeTags.IS_FALL)) amount *= (float) getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER);
        float before = health;
        // Damage lands in full here. The game applies armor, enchantment, effect and absorption
        // reductions, and an invulnerability window between hits; none of these happen here.
        setHealth(health - amount);
        hurtTime = 10;
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
            attacker.setLastHurtMob(this);
        }
        combatTracker.recordDamage(source);
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, before - health, false);
        if (health <= 0) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                if (health <= 0 && !isRemoved()) health = Math.min(1, getMaxHealth());
                return true;
            }
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        health = 0;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        if (source.getEntity() instanceof ServerPlayer p) p.awardKillStat(this);
        // The game keeps a dead mob for a twenty-tick death animation and drops its loot. Here
        // nothing is dropped and the mob is discarded at once.
        if (!(this instanceof ServerPlayer)) discard();
    }

    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    public void knockback(double strength, double dx, double dz, DamageSource source, float damage) {
        double l = Math.sqrt(dx * dx + dz * dz);
        if (l < 1.0E-5) return;
        setDeltaMovement(getDeltaMovement().add(-dx / l * strength, onGround() ? 0.4 : 0, -dz / l * strength));
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity e) {
        if (e instanceof LivingEntity l) {
            lastHurtMob = l;
            lastHurtMobTimestamp = tickCount;
        }
    }

    public LivingEntity getKillCredit() {
        return lastHurtByMob;
    }

    /** Experience dropped on death: 5 for a monster, 1 to 3 for other mobs, none for babies. */
    public int getExperienceReward(ServerLevel level, Entity killer) {
        if (isBaby()) return 0;
        return this instanceof net.minecraft.world.entity.monster.Enemy ? 5 : 1 + random.nextInt(3);
    }

    public boolean shouldDropExperience() {
        return !isBaby();
    }

    // targeting

    public boolean canAttack(LivingEntity target) {
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && isAlive();
    }

    public boolean isInvulnerable() {
        return false;
    }

    public double getVisibilityPercent(ServerLevel level, Entity targetingEntity) {
        // Fixed at 0.07 when invisible. The game raises this with worn armor and lowers it when
        // the entity wears a matching mob head.
        return isInvisible() ? 0.07 : 1.0;
    }

    public boolean hasLineOfSight(Entity e) {
        // Only distance and level are checked; the game also needs an unblocked line from eye to
        // eye.
        return e.level() == level() && distanceToSqr(e) < 128 * 128;
    }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return fluid == FluidTags.WATER && isUnderWater();
    }

    // effects

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = effects.get(effect.getEffect());
        // An equal or stronger effect simply replaces the old one here, even with a shorter
        // duration, which the game's merge would keep.
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect) != null;
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        effects.values().removeIf(e -> !e.tickDown());
    }

    // hands

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    /**
     * Does nothing here; the game starts the arm-swing animation.
     */
    public void swing(InteractionHand hand) {
    }

    public void swing(InteractionHand hand, net.minecraft.world.item.component.SwingAnimation animation, boolean updateSelf) {
        swing(hand);
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }
}
