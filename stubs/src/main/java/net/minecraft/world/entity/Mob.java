// Stand-in for Minecraft's Mob: goal and target selectors, brain, navigation, controls, target.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl<?> moveControl = new MoveControl<>(this);
    protected final LookControl lookControl = new LookControl(this);
    protected PathNavigation navigation = new PathNavigation(this);
    private final Sensing sensing = new Sensing(this);
    protected final Brain<?> brain = new Brain<>(this);
    private LivingEntity target;
    private boolean aggressive;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    protected void registerGoals() {
    }

    /** A mob's server tick: brain or selectors, then navigation and movement. */
    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel) || !isAlive()) return;
        targetSelector.tick();
        goalSelector.tick();
        brain.tick();
        navigation.tick();
        // The look control and sensing are never ticked here, unlike in the game's AI step.
        moveControl.tick();
    }

    public GoalSelector getGoalSelector() {
        return goalSelector;
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl<?> getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        // A circle and height test approximates the game's check. The game widens the attacker's
        // box sideways by about 0.83 and tests overlap with the target's hitbox.
        double reach = getBbWidth() * 0.5 + target.getBbWidth() * 0.5 + 0.83;
        double dx = target.getX() - getX(), dz = target.getZ() - getZ();
        return dx * dx + dz * dz <= reach * reach && Math.abs(target.getY() - getY()) < Math.max(getBbHeight(), 1) + 1;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public float getVoicePitch() {
        // Fixed at 1; the game varies the pitch randomly and raises it for babies.
        return 1.0f;
    }

    protected SoundEvent getAmbientSound() {
        return getType().ambientSound();
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }
}
