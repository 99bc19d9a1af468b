/*
 * Supplies the AI goals a pet mob runs: Target picks an attack target around the owner through
 * PetCombat, Melee and Ranged fight whatever target is set, MoveTo walks to the owner's pending
 * move order, and Follow keeps the pet near its owner. All walking goes through moveTowards, which
 * chooses ghast flight, cube-mob hopping or ground navigation by mob class, and Follow switches to
 * teleportNear when a land pet falls too far behind. The goals share state only through the mob's
 * target and the owner's order held by PetCombat. Each moving goal limits path requests with its
 * own countdown.
 */
package de.milatec.pet;

import de.milatec.mixin.CubeMobMoveControlAccess;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.cubemob.AbstractCubeMob;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/** AI goal implementations for follow, movement orders and combat. */
final class PetGoals {
	/**
	 * Follow teleports a land pet once it is farther than this many blocks from its owner; the
	 * check compares squared distances, so 12 becomes 144.
	 */
	static final double TELEPORT_DIST = 12;

	private PetGoals() {
	}

	/** Moves toward a point, flying or hopping where that suits the mob. */
	static void moveTowards(Mob mob, Vec3 pos, double speed) {
		if (mob instanceof Ghast) {
			// Ghasts fly by move control and aim two blocks above the point, so a point at y 64 is
			// approached at y 66.
			mob.getMoveControl().setWantedPosition(pos.x, pos.y + 2, pos.z, speed);
		} else if (mob instanceof AbstractCubeMob && mob.getMoveControl() instanceof CubeMobMoveControlAccess ctrl) {
			// Cube mobs are steered through their move control: the facing sets the hop direction.
			float yaw = (float) (Mth.atan2(pos.z - mob.getZ(), pos.x - mob.getX()) * 57.2957763671875) - 90;
			ctrl.milatec$setDirection(yaw, true);
			ctrl.milatec$setWantedMovement(speed);
		} else {
			mob.getNavigation().moveTo(pos.x, pos.y, pos.z, speed);
		}
	}

	/**
	 * For ghasts and cube mobs the entity overload aims at the target's current position, while
	 * other mobs get a navigation path to the entity itself.
	 */
	static void moveTowards(Mob mob, LivingEntity target, double speed) {
		if (mob instanceof Ghast || mob instanceof AbstractCubeMob) {
			moveTowards(mob, target.position(), speed);
		} else {
			mob.getNavigation().moveTo(target, speed);
		}
	}

	/** Picks attack targets for the owner's pet. */
	static final class Target extends Goal {
		private final Mob mob;
		/**
		 * Counts canUse calls down; the costly target search runs only when it reaches zero, then
		 * waits ten more calls.
		 */
		private int cooldown;

		Target(Mob mob) {
			this.mob = mob;
			// Claims only the TARGET flag, so it can run beside the goals that claim MOVE and
			// LOOK.
			setFlags(EnumSet.of(Flag.TARGET));
		}

		@Override
		public boolean canUse() {
			// Between searches the goal keeps running while any target is set. Starting at 0, the
			// first call decrements to -1 and searches at once.
			if (--cooldown > 0) {
				return mob.getTarget() != null;
			}
			cooldown = 10;
			ServerPlayer owner = PetManager.ownerOf(mob);
			if (owner == null) {
				return false;
			}
			LivingEntity target = PetCombat.findTarget(mob, owner);
			// setTarget is called only on a change, so an unchanged target is not set again on
			// every search.
			if (target != mob.getTarget()) {
				mob.setTarget(target);
			}
			return target != null;
		}

		@Override
		public boolean canContinueToUse() {
			// Continuing uses the same throttled search, so the target keeps being re-picked while
			// the goal runs.
			return canUse();
		}

		@Override
		public void stop() {
			// Clearing the target lets Follow, which requires no target, take over.
			mob.setTarget(null);
		}
	}

	/** Melee combat: chases the target and hits it through PetCombat. */
	static final class Melee extends Goal {
		private final Mob mob;
		/**
		 * Ticks until the next hit; each swing sets it to 20.
		 */
		private int attackCooldown;
		/**
		 * Ticks until the next path request; start sets it to 0 so the first tick paths at once.
		 */
		private int repath;

		Melee(Mob mob) {
			this.mob = mob;
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			LivingEntity target = mob.getTarget();
			// A sitting pet does not chase, even while Target keeps a target for it.
			return target != null && target.isAlive() && !PetManager.isSitting(mob);
		}

		@Override
		public void start() {
			mob.setAggressive(true);
			repath = 0;
		}

		@Override
		public void stop() {
			mob.setAggressive(false);
			// Stops the path so the pet does not keep walking toward the old target.
			mob.getNavigation().stop();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			// Both countdowns are counted in ticks, so tick must run every game tick.
			return true;
		}

		@Override
		public void tick() {
			LivingEntity target = mob.getTarget();
			if (target == null) {
				return;
			}
			mob.getLookControl().setLookAt(target, 30, 30);
			// The path is refreshed every 8 ticks at speed 1.25 instead of every tick.
			if (--repath <= 0) {
				repath = 8;
				moveTowards(mob, target, 1.25);
			}
			if (attackCooldown > 0) {
				attackCooldown--;
			}
			// A hit needs the cooldown done, the target within melee reach and in sight; it then
			// costs 20 ticks, so at most one hit per second.
			if (attackCooldown <= 0
					&& mob.isWithinMeleeAttackRange(target)
					&& mob.getSensing().hasLineOfSight(target)) {
				attackCooldown = 20;
				PetManager.Active active = PetManager.activeOf(mob);
				// Without a PetManager entry there is no type or level for the damage, so no hit
				// lands, yet the 20-tick cooldown still applies.
				if (active != null) {
					PetCombat.meleeHit(mob, active.type, active.level(), target);
				}
			}
		}
	}

	/** Ranged combat: shoots small fireballs at the target. */
	static final class Ranged extends Goal {
		private final Mob mob;
		/**
		 * Starts at 20, so the first shot comes no sooner than 20 ticks in; later shots wait 30.
		 */
		private int shootCooldown = 20;
		private int repath;

		Ranged(Mob mob) {
			this.mob = mob;
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			LivingEntity target = mob.getTarget();
			return target != null && target.isAlive();
		}

		@Override
		public void stop() {
			// Clears the charging state that tick sets on a ghast.
			if (mob instanceof Ghast ghast) {
				ghast.setCharging(false);
			}
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			LivingEntity target = mob.getTarget();
			// Fireballs are spawned only on a server level.
			if (target == null || !(mob.level() instanceof ServerLevel level)) {
				return;
			}
			mob.getLookControl().setLookAt(target, 30, 30);
			// Squared distance: 100 means 10 blocks and 400 means 20 blocks.
			double dist = mob.distanceToSqr(target);
			boolean sees = mob.getSensing().hasLineOfSight(target);
			if (--repath <= 0) {
				repath = 10;
				// hold position within 10 blocks while the target is in sight
				if (dist > 100 || !sees) {
					moveTowards(mob, target, 1.0);
				} else {
					mob.getNavigation().stop();
				}
			}
			if (mob instanceof Ghast ghast) {
				// A ghast shows charging once fewer than 10 ticks remain before the next shot, and
				// only while it sees the target.
				ghast.setCharging(shootCooldown < 10 && sees);
			}
			// Shots need sight and a range under 20 blocks. The cooldown keeps falling meanwhile,
			// so a target coming back into sight can be shot at once.
			if (--shootCooldown <= 0 && sees && dist < 400) {
				shootCooldown = 30;
				// Aims from the mob's mid-height to the target's mid-height; normalizing keeps
				// only the heading.
				Vec3 dir = new Vec3(target.getX() - mob.getX(),
						target.getY(0.5) - mob.getY(0.5), target.getZ() - mob.getZ());
				SmallFireball fireball = new SmallFireball(level, mob, dir.normalize());
				// The fireball starts 0.3 blocks above the mob's middle.
				fireball.setPos(mob.getX(), mob.getY(0.5) + 0.3, mob.getZ());
				// Tags the fireball with PetManager.PET_FIREBALL_TAG, which sets it apart from
				// other small fireballs.
				fireball.addTag(PetManager.PET_FIREBALL_TAG);
				level.addFreshEntity(fireball);
				// Plays a level event at the mob, with one id for ghasts and another for every
				// other shooter.
				level.levelEvent(null, mob instanceof Ghast ? 1016 : 1018, mob.blockPosition(), 0);
			}
		}
	}

	/** Moves toward the owner's current move order. */
	static final class MoveTo extends Goal {
		private final Mob mob;
		private int repath;

		MoveTo(Mob mob) {
			this.mob = mob;
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		/**
		 * The destination is read anew from the owner's order on every call; it is null when the
		 * pet has no owner or the owner has no order.
		 */
		private Vec3 dest() {
			ServerPlayer owner = PetManager.ownerOf(mob);
			return owner == null ? null : PetCombat.order(owner);
		}

		@Override
		public boolean canUse() {
			// Runs while an order exists and the pet is not sitting; canContinueToUse repeats
			// this, so a cleared order ends the goal.
			return dest() != null && !PetManager.isSitting(mob);
		}

		@Override
		public boolean canContinueToUse() {
			return canUse();
		}

		@Override
		public void start() {
			repath = 0;
		}

		@Override
		public void stop() {
			mob.getNavigation().stop();
		}

		@Override
		public void tick() {
			Vec3 destination = dest();
			if (destination == null) {
				return;
			}
			// On arrival the order is reported done through PetCombat.orderDone and the pet stops.
			if (PetCombat.reached(mob, destination)) {
				PetCombat.orderDone(PetManager.ownerOf(mob));
				mob.getNavigation().stop();
				return;
			}
			mob.getLookControl().setLookAt(destination.x, destination.y + 0.5, destination.z);
			// The look target updates on every tick call, but a path is requested only on every
			// 10th.
			if (--repath > 0) {
				return;
			}
			repath = 10;
			moveTowards(mob, destination, 1.2);
		}
	}

	/** Follows the owner; non-water pets teleport when they fall far behind. */
	static final class Follow extends Goal {
		private final Mob mob;
		/**
		 * True for water pets, which never teleport.
		 */
		private final boolean water;
		private int repath;

		Follow(Mob mob, boolean water) {
			this.mob = mob;
			this.water = water;
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		private ServerPlayer owner() {
			return PetManager.ownerOf(mob);
		}

		@Override
		public boolean canUse() {
			ServerPlayer owner = owner();
			// Starts only with a non-spectator owner, no target, no move order and a gap of more
			// than 6 blocks (36 squared).
			return owner != null
					&& mob.getTarget() == null
					&& PetCombat.order(owner) == null
					&& mob.distanceToSqr(owner) > 36
					&& !owner.isSpectator();
		}

		@Override
		public boolean canContinueToUse() {
			ServerPlayer owner = owner();
			// Keeps following until within 3 blocks (9 squared); starting at 6 but stopping at 3
			// keeps the goal from switching on and off at one distance.
			return owner != null
					&& mob.getTarget() == null
					&& PetCombat.order(owner) == null
					&& mob.distanceToSqr(owner) > 9;
		}

		@Override
		public void start() {
			repath = 0;
		}

		@Override
		public void stop() {
			mob.getNavigation().stop();
		}

		@Override
		public void tick() {
			ServerPlayer owner = owner();
			if (owner == null) {
				return;
			}
			mob.getLookControl().setLookAt(owner, 10, mob.getMaxHeadXRot());
			if (--repath > 0) {
				return;
			}
			repath = 10;
			// On every 10th tick call a land pet more than 12 blocks away teleports, and a closer
			// pet walks at 1.2. If teleportNear finds no spot, the pet does not move this round
			// and tries again 10 calls later.
			if (!water && mob.distanceToSqr(owner) > TELEPORT_DIST * TELEPORT_DIST) {
				teleportNear(mob, owner);
			} else {
				moveTowards(mob, owner.position(), 1.2);
			}
		}
	}

	/** Teleports the mob to a free spot near its owner; fliers land one block up. */
	static boolean teleportNear(Mob mob, ServerPlayer owner) {
		// Tries at most 10 random offsets of up to 3 blocks around the owner's block and returns
		// true on the first one that fits.
		BlockPos base = owner.blockPosition();
		boolean flyer = mob.isNoGravity() || mob instanceof Ghast || PetManager.isFlyer(mob);
		for (int i = 0; i < 10; i++) {
			int dx = mob.getRandom().nextIntBetweenInclusive(-3, 3);
			int dz = mob.getRandom().nextIntBetweenInclusive(-3, 3);
			// Offsets within one block on both axes are skipped, so the pet lands at least 2
			// blocks off on x or z: (1, -1) is rejected, (2, 0) is accepted.
			if (Math.abs(dx) < 2 && Math.abs(dz) < 2) {
				continue;
			}
			// Fliers always go one block up; others try from one block below to one above.
			int dy = flyer ? 1 : mob.getRandom().nextIntBetweenInclusive(-1, 1);
			BlockPos pos = base.offset(dx, dy, dz);
			// Ground pets also need their navigation to rate the block WALKABLE.
			if (!flyer && mob.getNavigation().getNodeEvaluator().getPathType(mob, pos) != PathType.WALKABLE) {
				continue;
			}
			// The bounding box is moved to stand bottom-centered on the block and must collide
			// with nothing there.
			if (mob.level().noCollision(mob, mob.getBoundingBox().move(
					Vec3.atBottomCenterOf(pos).subtract(mob.position())))) {
				mob.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, mob.getYRot(), mob.getXRot());
				// Stopping navigation drops any path planned from the old position.
				mob.getNavigation().stop();
				return true;
			}
		}
		// All 10 tries failed and the pet stays where it is.
		return false;
	}
}
