package de.milatec.pet;

import de.milatec.MilaTec;
import de.milatec.compat.Compat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Passive perks granted by the player's equipped pet: attribute modifiers, permanent effects and the
 * per-pet mechanics with their cooldowns. Rates live in small level-based helpers
 * (`commonPercent(lvl)`, `silverfishEfficiency(lvl)`, ...), and {@link #resetCooldowns(ServerPlayer, PetType)}
 * clears a pet's cooldowns.
 */
public final class Perks {

    private Perks() {
    }

    /**
     * PERK names every permanent modifier that apply() sets, and PERK_DYN names the transient ones
     * that everySecond updates. clear() removes both.
     */
    static final Identifier PERK = MilaTec.id("perk");
    static final Identifier PERK_DYN = MilaTec.id("perk_dyn");

    /** Every attribute a perk can touch — cleared first so a re-apply never stacks. */
    private static final List<Holder<Attribute>> ALL_ATTRIBUTES = List.of(Attributes.SCALE,
            Attributes.FALL_DAMAGE_MULTIPLIER, Attributes.STEP_HEIGHT, Attributes.MINING_EFFICIENCY,
            Attributes.OXYGEN_BONUS, Attributes.WATER_MOVEMENT_EFFICIENCY, Attributes.SUBMERGED_MINING_SPEED,
            Attributes.EXPLOSION_KNOCKBACK_RESISTANCE, Attributes.ENTITY_INTERACTION_RANGE,
            Attributes.BLOCK_INTERACTION_RANGE, Attributes.LUCK, Attributes.ATTACK_KNOCKBACK,
            Attributes.JUMP_STRENGTH, Attributes.ATTACK_SPEED, Attributes.SNEAKING_SPEED,
            Attributes.MOVEMENT_SPEED, Attributes.KNOCKBACK_RESISTANCE, Attributes.ATTACK_DAMAGE,
            Attributes.MAX_HEALTH, Attributes.SWEEPING_DAMAGE_RATIO, Attributes.SAFE_FALL_DISTANCE);

    /**
     * These are the only effects apply() makes infinite, and clear() removes only their infinite
     * instances.
     */
    private static final List<Holder<MobEffect>> PERMANENT_EFFECTS = List.of(MobEffects.DOLPHINS_GRACE,
            MobEffects.FIRE_RESISTANCE, MobEffects.HERO_OF_THE_VILLAGE);

    /** Per-player guard: next server-tick at which the Chicken's slow-fall may re-trigger. */
    private static final Map<UUID, Long> NEXT_FLUTTER = new HashMap<>();

    /** Players who threw an ender pearl since the last tick. */
    private static final Set<UUID> PEARL_THROWN = new HashSet<>();

    /**
     * The level cap for the rates: most rates give their L125 value for any level above 125.
     */
    static final int MAX_PERK = 125;

    /** Perk tier: one step per 5 levels (rounded), at least 1, capped by {@link #MAX_PERK}. */
    static int tier(int lvl) {
        // The formula would give 0 at L2 and below; this floors the tier at 1.
        if (lvl <= 7) return 1;
        // L98–100 gives 20, the same value the formula yields for those levels.
        if (lvl >= 98 && lvl <= 100) return 20;
        // Worked: L8 gives 2, L48 gives 10, L125 and above give 25.
        return (Math.min(MAX_PERK, lvl) + 2) / 5;
    }

    /** Shared rate for the common pets' simple linear perks: ≈ +38% at L125. */
    public static double commonPercent(int lvl) {
        // L100 gives 0.3 and L125 gives 0.375. Negative levels count as 0.
        return 0.003 * Math.min(MAX_PERK, Math.max(0, lvl));
    }

    /** Slime: share of a fall's damage prevented. */
    public static double slimeFallReduction(int lvl) { return halfPercent(lvl); }

    /** Allay: pulls loose XP orbs within {@link AllayCollect#radius}(lvl) to the owner. */
    private static void experienceMagnet(ServerPlayer p, int lvl) {
        double r = AllayCollect.radius(lvl);
        List<net.minecraft.world.entity.ExperienceOrb> orbs = p.level().getEntitiesOfClass(
                net.minecraft.world.entity.ExperienceOrb.class, p.getBoundingBox().inflate(r),
                orb -> orb.distanceToSqr(p) > 4.0 && orb.distanceToSqr(p) <= r * r);
        for (net.minecraft.world.entity.ExperienceOrb o : orbs) {
            // Half a block above the feet.
            o.teleportTo(p.getX(), p.getY() + 0.5D, p.getZ());
        }
        // The gift scales with the number of orbs pulled.
        if (!orbs.isEmpty()) PetTraining.onGift(p, 0.1F * orbs.size());
    }

    /** +0.5% per level, capped at +62.5%. */
    public static double halfPercent(int lvl) {
        // The cap is reached at L125.
        return Math.min(0.625, lvl * 0.005);
    }

    /** Silverfish: mining-efficiency bonus that grows every 5 levels. */
    public static double silverfishEfficiency(int lvl) {
        double n = 1 + Math.min(MAX_PERK, Math.max(0, lvl)) / 5 / 5.0; // +0.2 per 5 levels
        // Integer division makes the bonus move in 5-level steps. L0 gives n=1 and 2.0, L10 gives
        // n=1.4 and 2.96, L25 gives n=2 and 5.0, L125 gives n=6 and 37.0.
        return Math.round((n * n + 1.0) * 100.0) / 100.0;
    }

    // --- Pufferfish: puffs up when the owner is attacked — damage, knockback and poison on a cooldown ---
    private static final Map<UUID, Long> NEXT_PUFF = new HashMap<>();

    /** Ticks between puffs — shorter with level (30 s at L0 → 10 s at L100, at least 5 s). */
    public static int puffInterval(int lvl) {
        // Integer arithmetic: L0 gives 600, L50 400, L100 200. The 100-tick floor is reached
        // exactly at L125.
        return Math.max(100, 600 - 400 * Math.min(MAX_PERK, lvl) / 100);
    }

    /** Ticks until the owner may puff again. */
    public static int puffRemaining(ServerPlayer p) {
        // 0 when no cooldown is recorded or it has already passed.
        return (int) Math.max(0, NEXT_PUFF.getOrDefault(p.getUUID(), 0L) - p.level().getGameTime());
    }

    /** Called on the puffer pet's owner when hurt: damages, pushes and poisons every nearby enemy. */
    private static void puffUp(ServerPlayer p, int lvl) {
        long now = p.level().getGameTime();
        if (now < NEXT_PUFF.getOrDefault(p.getUUID(), 0L)) return;
        // The cooldown is stored before any target is touched, so a second hurt during or after
        // this puff in the same tick finds it already set.
        NEXT_PUFF.put(p.getUUID(), now + puffInterval(lvl));
        net.minecraft.server.level.ServerLevel level = p.level();
        // L125 gives 9.5.
        float damage = 2f + 6f * Math.min(MAX_PERK, lvl) / 100f;    // L0 2 … L100 8 per puff
        int poison = 60 + 2 * Math.min(MAX_PERK, lvl);              // 3 s at L0, +0.1 s per level
        PetTraining.onGift(p, 1.0F);
        // Enemies only; pets are never hit.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
            p.getBoundingBox().inflate(3.0),
            e -> e != p && e.isAlive() && e instanceof Enemy && !PetManager.isPet(e));
        for (LivingEntity t : targets) {
            Vec3 push = t.position().subtract(p.position()).multiply(1, 0, 1);
            net.minecraft.world.damagesource.DamageSource src = level.damageSources().thorns(p);
            t.hurtServer(level, src, damage);
            // knockback moves the target against the direction it is given, so the negated
            // owner-to-target delta pushes the target away from the owner. The length check skips
            // a target straight above or below, whose horizontal delta has no direction.
            if (push.lengthSqr() > 0.0001) t.knockback(0.9, -push.x, -push.z, src, damage);
            if (t.is(net.minecraft.tags.EntityTypeTags.UNDEAD)) {
                // Undead shrug off poison, so they are weakened instead.
                t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, poison, 0), p);
            } else {
                // Poison II from L50.
                t.addEffect(new MobEffectInstance(MobEffects.POISON, poison, lvl >= 50 ? 1 : 0), p);
                t.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0), p);
            }
            // Counted once per enemy hit, not once per puff.
            PetGates.event(p, PetGates.PUFFER_POISON, 1);
        }
        // Visual tell: the active pufferfish puffs up.
        if (PetManager.activeEntity(p) instanceof net.minecraft.world.entity.animal.fish.Pufferfish pf) pf.setPuffState(2);
        level.playSound(null, p.blockPosition(), SoundEvents.PUFFER_FISH_BLOW_UP,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SPLASH,
                p.getX(), p.getY(0.5), p.getZ(), 40, 1.5, 0.5, 1.5, 0.1);
    }

    // --- Dolphin: treasure sense — points the owner at the nearest shipwreck, ocean ruin or buried
    // treasure, on its own cooldown ---
    private static final Map<UUID, Long> NEXT_TREASURE = new HashMap<>();

    /** Ticks between scans — shorter with level (90 s at L0 → 20 s at L100, at least 15 s). */
    public static int treasureInterval(int lvl) {
        // L50 gives 1100. From L108 the 300-tick floor holds.
        return Math.max(300, 1800 - 1400 * Math.min(MAX_PERK, lvl) / 100);
    }

    /** Ticks until treasure sense may scan again. */
    public static int treasureRemaining(ServerPlayer p) {
        return (int) Math.max(0, NEXT_TREASURE.getOrDefault(p.getUUID(), 0L) - p.level().getGameTime());
    }

    /** Structure kinds the dolphin can sense, with their HUD names. */
    private static final Object[][] TREASURES = {
            {net.minecraft.tags.StructureTags.SHIPWRECK, "hud.milatec.treasure.shipwreck"},
            {net.minecraft.tags.StructureTags.OCEAN_RUIN, "hud.milatec.treasure.ocean_ruin"},
            {net.minecraft.tags.StructureTags.ON_TREASURE_MAPS, "hud.milatec.treasure.buried"}};

    /** The nearest treasure across all kinds within the radius wins — one ping, the closest thing. */
    @SuppressWarnings("unchecked")
    private static void treasureSense(ServerPlayer p, int lvl) {
        long now = p.level().getGameTime();
        if (now < NEXT_TREASURE.getOrDefault(p.getUUID(), 0L)) return;
        net.minecraft.server.level.ServerLevel level = p.level();
        if (level.dimension() != Level.OVERWORLD || !level.getBiome(p.blockPosition()).is(BiomeTags.IS_OCEAN)) {
            return; // outside an overworld ocean no cooldown is used up
        }
        // Once the player is in an overworld ocean, the cooldown is spent even when nothing is
        // found.
        NEXT_TREASURE.put(p.getUUID(), now + treasureInterval(lvl));
        // Level is capped at 100 here, not 125: L0 gives 16, L50 40, L100 and above 64.
        int radius = 16 + 48 * Math.min(100, lvl) / 100;
        BlockPos best = null;
        String bestKey = null;
        double bestDist = Double.MAX_VALUE;
        for (Object[] t : TREASURES) {
            BlockPos pos = level.findNearestMapStructure(
                    (TagKey<net.minecraft.world.level.levelgen.structure.Structure>) t[0],
                    p.blockPosition(), radius, false);
            if (pos == null) continue;
            // Horizontal distance only, measured to the centre of the found block.
            double d = Math.hypot(pos.getX() + 0.5 - p.getX(), pos.getZ() + 0.5 - p.getZ());
            // Strict less-than keeps the earlier TREASURES entry on a tie.
            if (d < bestDist) { bestDist = d; best = pos; bestKey = (String) t[1]; }
        }
        net.minecraft.network.chat.Component msg;
        if (best == null) {
            msg = net.minecraft.network.chat.Component.translatable("hud.milatec.treasure.none")
                    .withStyle(net.minecraft.ChatFormatting.GRAY);
        } else {
            // The training gift is given only when something was found.
            PetTraining.onGift(p, 1.0F);
            msg = net.minecraft.network.chat.Component.translatable("hud.milatec.treasure",
                    net.minecraft.network.chat.Component.translatable(bestKey)
                            .withStyle(net.minecraft.ChatFormatting.GOLD),
                    (int) Math.round(bestDist),
                    net.minecraft.network.chat.Component.translatable(direction(
                            best.getX() + 0.5 - p.getX(), best.getZ() + 0.5 - p.getZ())))
                    .withStyle(net.minecraft.ChatFormatting.AQUA);
        }
        // Shown on the action bar, not in chat.
        p.sendSystemMessage(msg, true);
        level.playSound(null, p.blockPosition(), SoundEvents.DOLPHIN_PLAY,
                SoundSource.PLAYERS, 0.6F, 1.0F);
    }

    /** Coarse 8-way bearing from a block delta, in Minecraft's -Z = north. */
    private static String direction(double dx, double dz) {
        // atan2(dx, -dz) puts 0° at north (-Z) and 90° at east (+X). For example, dx=10, dz=0
        // gives 90°, sector 2, "e"; dx=0, dz=10 gives 180°, "s".
        double deg = Math.toDegrees(Math.atan2(dx, -dz));
        if (deg < 0) deg += 360;
        String[] dirs = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        // Each sector spans 45° centred on its bearing. The modulo folds the top of the circle
        // back to north: 350° / 45 rounds to 8, which becomes 0, "n".
        return "dir.milatec." + dirs[(int) Math.round(deg / 45) % 8];
    }

    /** Ticks until the owner may flutter again. */
    public static int flutterRemaining(ServerPlayer p) {
        return (int) Math.max(0, NEXT_FLUTTER.getOrDefault(p.getUUID(), 0L) - p.level().getGameTime());
    }

    /** Decaying abilities: 30 s, 2 s shorter per full 10 levels (down to 6 s). */
    public static int decayingInterval(int lvl) {
        // L0 gives 600, L55 gives 400, L120 and above give 120.
        return 600 - 40 * Math.min(12, lvl / 10);
    }

    /** Removes every perk modifier/effect (equipment emptied, or a re-apply base). */
    public static void clear(ServerPlayer p) {
        for (Holder<Attribute> a : ALL_ATTRIBUTES) {
            AttributeInstance inst = p.getAttribute(a);
            if (inst != null) {
                inst.removeModifier(PERK);
                inst.removeModifier(PERK_DYN);
            }
        }
        for (Holder<MobEffect> e : PERMANENT_EFFECTS) {
            MobEffectInstance cur = p.getEffect(e);
            // Only infinite instances are removed, so a timed effect of the same kind, such as a
            // potion's fire resistance, survives a clear.
            if (cur != null && cur.isInfiniteDuration()) p.removeEffect(e);
        }
    }

    /** Rebases the player's passive effects on their equipped pet at the given level. */
    public static void apply(ServerPlayer p, PetType type, int lvl) {
        // Every perk modifier and infinite perk effect is removed first, so switching pets or
        // levels never leaves an old bonus. A null type leaves the player with nothing.
        clear(p);
        if (type == null) return;
        int t = tier(lvl);
        switch (type) {
            case WOLF -> addMultiplied(p, Attributes.ATTACK_DAMAGE, commonPercent(lvl));   // +38% at L125
            case CAT -> add(p, Attributes.FALL_DAMAGE_MULTIPLIER, -0.05 * t);              // -5% per tier
            case RABBIT -> {
                add(p, Attributes.JUMP_STRENGTH, rabbitJump(lvl));
                add(p, Attributes.SAFE_FALL_DISTANCE, 7.0);
                addMultiplied(p, Attributes.MOVEMENT_SPEED, rabbitSpeed(lvl));
            }
            case PANDA -> add(p, Attributes.ATTACK_KNOCKBACK, 0.05 * t);                   // +5% per tier
            case DOLPHIN -> infinite(p, MobEffects.DOLPHINS_GRACE);
            case ELDER_GUARDIAN -> add(p, Attributes.SUBMERGED_MINING_SPEED, 0.04 * t);
            case ZOMBIE -> addMultiplied(p, Attributes.MAX_HEALTH, commonPercent(lvl));     // +38% at L125
            case BLAZE -> infinite(p, MobEffects.FIRE_RESISTANCE);
            case OCELOT -> {
                addMultiplied(p, Attributes.MOVEMENT_SPEED, ocelotSpeed(lvl));
            }
            case SILVERFISH -> add(p, Attributes.MINING_EFFICIENCY, silverfishEfficiency(lvl));
            case ENDERMAN -> {                                                                  // +0.02 blocks reach per level
                add(p, Attributes.BLOCK_INTERACTION_RANGE, 0.02 * lvl);
                add(p, Attributes.ENTITY_INTERACTION_RANGE, 0.02 * lvl);
            }
            case VILLAGER -> { // + Hero of the Village from L50
                add(p, Attributes.LUCK, villagerLuck(lvl));
                if (lvl >= 50) infinite(p, MobEffects.HERO_OF_THE_VILLAGE);
            }
            default -> { }
        }
        // Once a MAX_HEALTH bonus is removed or lowered, for example when switching away from the
        // zombie pet, health above the new maximum is cut down to it.
        if (p.getHealth() > p.getMaxHealth()) p.setHealth(p.getMaxHealth());
    }

    /** Per-tick pet mechanics: fall training, void rescue, flutter, effect immunities, pearl cooldown. */
    public static void everyTick(ServerPlayer p, PetType type, int lvl) {
        switch (type) {
            case CAT, RABBIT -> {
                if (!p.onGround()) {
                    // Stored on every airborne tick so the distance is still known on the landing
                    // tick, when it is no longer available on the player.
                    if (p.fallDistance > 0) FALLING.put(p.getUUID(), (float) p.fallDistance);
                } else {
                    // Removing the entry judges each fall exactly once. A landing with no recorded
                    // fall gifts nothing.
                    Float fell = FALLING.remove(p.getUUID());
                    // Falls over 4 blocks count; for the rabbit only up to 10 blocks.
                    if (fell != null && fell > 4
                            && (type == PetType.CAT || fell <= 10) && !p.isInWater()) {
                        giftWithCooldown(p, "fall", 1.0F, 1200); // a survived fall, max one gift per 60 s
                    }
                }
            }
            case ENDERMAN -> voidRescue(p, lvl);
            case CHICKEN -> { // slow falling on a long fall, on a cooldown
                long now = p.level().getGameTime();
                // The slow-falling check keeps the effect from being re-added while it lasts. The
                // cooldown counts from the trigger tick.
                if (!p.onGround() && p.fallDistance > 4 && !p.hasEffect(MobEffects.SLOW_FALLING)
                        && now >= NEXT_FLUTTER.getOrDefault(p.getUUID(), 0L)) {
                    p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, true, true));
                    NEXT_FLUTTER.put(p.getUUID(), now + decayingInterval(lvl));
                    PetTraining.onGift(p, 1.0F);
                }
            }
            case WARDEN -> removeEffect(p, MobEffects.DARKNESS);
            case WITHER_SKELETON -> removeEffect(p, MobEffects.WITHER);
            case POLAR_BEAR -> {
                if (p.getTicksFrozen() > 0) p.setTicksFrozen(0);
            }
            case ENDERMITE -> { // shorter ender pearl cooldown after a throw
                // Any player's pearl throw adds a mark. Only an endermite owner consumes it here,
                // replacing the throw's cooldown one tick later.
                if (PEARL_THROWN.remove(p.getUUID())) {
                    p.getCooldowns().addCooldown(new ItemStack(Items.ENDER_PEARL),
                            Math.max(4, 20 - lvl * 16 / 100));
                }
            }
            default -> { }
        }
    }

    /** Once-per-second pet mechanics. */
    public static void everySecond(ServerPlayer p, PetType type, int lvl) {
        switch (type) {
            case RABBIT -> distanceGift(p, Stats.SPRINT_ONE_CM);
            case PANDA -> {
                // Called once every 20 ticks, this half-window passes on every other call, so
                // growth runs about every 2 seconds.
                if (p.tickCount % 40 < 20) {
                    growNearby(p, lvl, s -> s.is(Blocks.BAMBOO) || s.is(Blocks.SUGAR_CANE) || s.is(Blocks.CACTUS));
                }
            }
            case DOLPHIN -> treasureSense(p, lvl);
            case ELDER_GUARDIAN -> {
                if (p.isEyeInFluid(FluidTags.WATER)) {
                    // With a refresh every second, 60 ticks leaves a margin, so the effects do not
                    // lapse while the eyes stay under water.
                    p.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 60, 0, true, false));
                    // Night vision gets 220 ticks rather than 60 because the game makes it flicker
                    // in its last 200 ticks. Refreshed every second, it never gets that low.
                    p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0, true, false));
                    if (lvl >= 50) {
                        p.addEffect(new MobEffectInstance(MobEffects.CONDUIT_POWER, 60, 0, true, false));
                    }
                }
            }
            case OCELOT -> distanceGift(p, Stats.WALK_ONE_CM, Stats.SPRINT_ONE_CM, Stats.CROUCH_ONE_CM);
            case ENDERMAN -> { // remembers the last solid ground in the End for the void rescue
                if (p.level().dimension() == Level.END && p.onGround()) {
                    // Updated at most once a second, so the rescue target can be up to a second
                    // old. It holds the block the feet stood in.
                    SAFE_GROUND.put(p.getUUID(), p.blockPosition());
                }
            }
            case WARDEN -> sonicBoom(p, lvl);
            case POLAR_BEAR -> {
                boolean cold = p.level().getBiome(p.blockPosition()).is(MilaTecTags.COLD_BIOMES);
                // The player's base movement speed is 0.1, so 0.1 × share adds that share of the
                // base. L125 gives 0.1 × 0.5 = +0.05, which is +50%.
                setDyn(p, Attributes.MOVEMENT_SPEED, cold ? 0.1 * polarBearSpeed(lvl) : 0.0);
            }
            case PIGLIN_BRUTE -> setDyn(p, Attributes.ATTACK_DAMAGE,
                    p.level().dimension() == Level.NETHER ? 1.0 + 0.3 * tier(lvl) : 0.0);
            case ALLAY -> experienceMagnet(p, lvl);
            case BEE -> {
                if (p.tickCount % 40 < 20) {
                    growNearby(p, lvl, s -> s.is(BlockTags.CROPS));
                }
            }
            default -> { }
        }
    }

    /** Runs a periodic pet mechanic; returns the ticks until the next run, or 0 for none. */
    public static int periodic(ServerPlayer p, PetType type, int lvl) {
        switch (type) {
            case WARDEN -> {
                // Radius 10 at L0, one block more per 10 levels, 22 from L120.
                double r = 10 + Math.min(12, lvl / 10);
                for (LivingEntity e : around(p, r)) {
                    // Glowing lasts 80 ticks and the pulse repeats every 60, so marked enemies
                    // stay lit without a gap.
                    e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0, true, false), p);
                }
                return 60;
            }
            case PARROT -> {
                LivingEntity nearest = around(p, 16.0).stream()
                        .min((a, b) -> Double.compare(a.distanceToSqr(p), b.distanceToSqr(p))).orElse(null);
                if (nearest != null) {
                    nearest.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0, true, false), p);
                    PetTraining.onGift(p, 0.5F);
                    p.level().playSound(null, p.blockPosition(), SoundEvents.PARROT_AMBIENT, SoundSource.NEUTRAL,
                            0.6F, 1.2F);
                    PetGates.event(p, PetGates.PARROT_WARN, 1);
                }
                return 200;
            }
            default -> {
                return 0;
            }
        }
    }

    /** Called when the owner hits a living target. */
    public static void onPlayerHit(ServerPlayer p, PetType type, int lvl, LivingEntity target, float damage,
            boolean melee) {
        switch (type) {
            case WOLF -> {
                if (melee) giftWithCooldown(p, "hit", 0.05F, 20);
            }
            case BLAZE -> {
                // L0 gives 40 ticks (2 s), L100 gives 440 (22 s).
                target.igniteForTicks(40 + 4 * lvl);
                PetTraining.onGift(p, 0.2F);
            }
            case WITHER_SKELETON -> {
                PetTraining.onGift(p, 0.2F);
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0), p);
                // Heals a share of the damage dealt: 10 damage at L100 heals 1.5.
                if (melee && damage > 0.0F) p.heal(damage * (float) lifeSteal(lvl));
            }
            default -> { }
        }
    }

    /** Called when the owner kills a living entity. */
    public static void onKill(ServerPlayer p, PetType type, int lvl, LivingEntity victim) {
        boolean enemy = victim instanceof Enemy;
        if (type == PetType.OCELOT && p.isShiftKeyDown()) {
            if (enemy) PetTraining.onGift(p, 1.0F);
            return;
        }
        if (type == PetType.WITHER_SKELETON) {
            p.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 100, lvl >= 50 ? 1 : 0, true, true));
            if (enemy) PetTraining.onGift(p, 0.5F);
            return;
        }
        if (type == PetType.GHAST && p.level().dimension() == Level.NETHER && victim.shouldDropExperience()) {
            int base = victim.getExperienceReward(p.level(), p);
            // A victim worth no experience gives neither bonus nor gift.
            if (base <= 0) return;
            // Worked: base 10 at L50 gives 2.5, rounded to 3. Base 5 at L10 gives 0.25, rounded to
            // 0 and raised to 1.
            int bonus = Math.max(1, (int) Math.round(base * halfPercent(lvl)));
            p.giveExperiencePoints(bonus);
            PetTraining.onGift(p, 0.5F);
        }
    }

    // --- Class-specific rates ---
    public static double rabbitJump(int lvl) { return 0.0026 * Math.min(MAX_PERK, Math.max(0, lvl)); }
    public static double rabbitSpeed(int lvl) { return 0.003 * Math.min(MAX_PERK, Math.max(0, lvl)); } // +37.5% at L125
    public static double polarBearSpeed(int lvl) { return 0.004 * Math.min(MAX_PERK, Math.max(0, lvl)); } // +50% at L125
    public static double ocelotSpeed(int lvl) { return 0.004 * Math.min(MAX_PERK, Math.max(0, lvl)); } // +50% at L125
    public static double villagerLuck(int lvl) { return 0.02 * Math.min(MAX_PERK, Math.max(0, lvl)); } // +2.0 at L100
    public static double smeltChance(int lvl) { return halfPercent(lvl); }
    public static double projectileBonus(int lvl) { return halfPercent(lvl); }
    /**
     * A quarter percent per level, up to 31.25%.
     */
    public static double axeBonus(int lvl) { return halfPercent(lvl) / 2; }
    /**
     * L0 gives 10%, L100 30%, L125 35%.
     */
    public static double barterChance(int lvl) { return 0.1 + 0.2 * Math.min(MAX_PERK, Math.max(0, lvl)) / 100; }
    /**
     * L0 gives 5%, L100 15%, L125 17.5%.
     */
    public static double lifeSteal(int lvl) { return 0.05 + 0.1 * Math.min(MAX_PERK, Math.max(0, lvl)) / 100; }
    /**
     * L0 gives 10%, L100 25%, L125 28.75%.
     */
    public static double dodgeChance(int lvl) { return 0.1 + 0.15 * Math.min(MAX_PERK, Math.max(0, lvl)) / 100; }
    /**
     * L125 gives 0.25.
     */
    public static double deepArmor(int lvl) { return 0.002 * Math.min(MAX_PERK, Math.max(0, lvl)); }

    private static final Map<UUID, Long> NEXT_SONIC = new HashMap<>();

    /** Sonic boom cooldown: 20 s at warden L0 → 8 s at L100, at least 5 s. */
    public static int sonicInterval(int lvl) {
        // L100 gives 160 ticks (8 s). The 100 floor is reached exactly at L125.
        return Math.max(100, 400 - 240 * Math.min(MAX_PERK, Math.max(0, lvl)) / 100);
    }

    /**
     * L125 gives 11.5.
     */
    public static float sonicDamage(int lvl) { return 4f + 6f * Math.min(MAX_PERK, Math.max(0, lvl)) / 100f; } // L0 4 → L100 10

    /** Ticks until the next sonic boom may be aimed. */
    public static int sonicRemaining(ServerPlayer p) {
        return (int) Math.max(0, NEXT_SONIC.getOrDefault(p.getUUID(), 0L) - p.level().getGameTime());
    }

    /** Warden: fires a sonic boom from the pet at the nearest visible enemy within 15 blocks. */
    private static void sonicBoom(ServerPlayer p, int lvl) {
        long now = p.level().getGameTime();
        if (now < NEXT_SONIC.getOrDefault(p.getUUID(), 0L)) return;
        // Line of sight is checked from the player, not from the pet the beam is drawn from.
        LivingEntity target = around(p, 15).stream().filter(p::hasLineOfSight)
                .min(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(p))).orElse(null);
        if (target == null) return;
        // The cooldown starts only once a target exists.
        NEXT_SONIC.put(p.getUUID(), now + sonicInterval(lvl));
        net.minecraft.server.level.ServerLevel level = p.level();
        Entity from = PetManager.activeEntity(p);
        // Without an active pet entity, the beam starts at the player.
        if (from == null) from = p;
        Vec3 start = from.position().add(0, from.getBbHeight() * 0.6, 0);
        Vec3 dir = target.getEyePosition().subtract(start);
        Vec3 step = dir.normalize();
        // One particle per whole block along the beam, starting one block out: a 5.3-block gap
        // draws 5.
        for (int i = 1; i < dir.length(); i++) {
            Vec3 pt = start.add(step.scale(i));
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SONIC_BOOM, pt.x, pt.y, pt.z, 1, 0, 0, 0, 0);
        }
        level.playSound(null, from.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 1.5F, 1.0F);
        // The damage is credited to the owner.
        target.hurtServer(level, level.damageSources().sonicBoom(p), sonicDamage(lvl));
        PetTraining.onGift(p, 1.0F);
    }

    // --- Enderman: void rescue — back from the End's void to the last solid ground, on a cooldown ---
    private static final Map<UUID, Long> NEXT_RESCUE = new HashMap<>();
    /** The last grounded block position seen per player in the End — the rescue's destination. */
    private static final Map<UUID, BlockPos> SAFE_GROUND = new HashMap<>();

    /** Void rescue cooldown: 10 min at L0 → 4 min at L100, at least 2.5 min. */
    public static int rescueInterval(int lvl) {
        // L100 gives 4800 ticks. The 3000 floor is reached exactly at L125.
        return Math.max(3000, 12000 - 7200 * Math.min(MAX_PERK, Math.max(0, lvl)) / 100);
    }

    /** Clears the cooldowns of the given pet type, or of every pet when {@code type} is null. */
    public static void resetCooldowns(ServerPlayer p, PetType type) {
        // A null type clears every cooldown below. Gift cooldowns and the stored safe ground are
        // untouched.
        UUID id = p.getUUID();
        if (type == null || type == PetType.CHICKEN) NEXT_FLUTTER.remove(id);
        if (type == null || type == PetType.PUFFERFISH) NEXT_PUFF.remove(id);
        if (type == null || type == PetType.DOLPHIN) NEXT_TREASURE.remove(id);
        if (type == null || type == PetType.AXOLOTL) NEXT_PLAY_DEAD.remove(id);
        if (type == null || type == PetType.WARDEN) NEXT_SONIC.remove(id);
        if (type == null || type == PetType.ENDERMAN) NEXT_RESCUE.remove(id);
    }

    /** Ticks until the owner's void rescue is available again. */
    public static int rescueRemaining(ServerPlayer p) {
        return (int) Math.max(0, NEXT_RESCUE.getOrDefault(p.getUUID(), 0L) - p.level().getGameTime());
    }

    /** Teleports an owner who fell 8 blocks below the End's bottom back to the last solid ground. */
    private static void voidRescue(ServerPlayer p, int lvl) {
        net.minecraft.server.level.ServerLevel level = p.level();
        if (level.dimension() != Level.END
                || p.getY() > level.getMinY() - 8) return;
        long now = level.getGameTime();
        if (now < NEXT_RESCUE.getOrDefault(p.getUUID(), 0L)) return;
        // No grounded position recorded: use the End spawn platform.
        BlockPos safe = SAFE_GROUND.getOrDefault(p.getUUID(), net.minecraft.server.level.ServerLevel.END_SPAWN_POINT);
        NEXT_RESCUE.put(p.getUUID(), now + rescueInterval(lvl));
        // The teleport is centred on that block and placed 0.1 above its bottom, which puts the
        // player on the ground beneath it.
        p.teleportTo(safe.getX() + 0.5, safe.getY() + 0.1, safe.getZ() + 0.5);
        // Velocity and fall distance are cleared so the speed gathered in the void does not turn
        // into fall damage on arrival.
        p.setDeltaMovement(Vec3.ZERO);
        p.resetFallDistance();
        level.playSound(null, safe, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1f, 1f);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                safe.getX() + 0.5, safe.getY() + 1, safe.getZ() + 0.5, 60, 0.5, 1, 0.5, 0.2);
        PetManager.msg(p, net.minecraft.network.chat.Component.translatable("msg.milatec.void_rescue")
                .withStyle(net.minecraft.ChatFormatting.DARK_PURPLE));
        PetTraining.onGift(p, 5.0F);
    }

    /** Rolls the enderman's teleport dodge; returns whether it fired. */
    public static boolean dodge(ServerPlayer p, int lvl) {
        // This only rolls and plays the teleport sound and particles. It moves nothing.
        if (p.getRandom().nextDouble() >= dodgeChance(lvl)) return false;
        net.minecraft.server.level.ServerLevel level = p.level();
        level.playSound(null, p.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.8F, 1.2F);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                p.getX(), p.getY() + 1, p.getZ(), 30, 0.4, 0.8, 0.4, 0.2);
        PetTraining.onGift(p, 0.5F);
        return true;
    }

    /** The smelted counterpart of a raw metal, or null. */
    public static net.minecraft.world.item.Item smelted(net.minecraft.world.item.Item raw) {
        if (raw == Items.RAW_IRON) return Items.IRON_INGOT;
        if (raw == Items.RAW_GOLD) return Items.GOLD_INGOT;
        if (raw == Items.RAW_COPPER) return Items.COPPER_INGOT;
        return null;
    }

    // --- Fall training: a survived fall gifts, at most once per cooldown ---
    private static final Map<UUID, Float> FALLING = new HashMap<>();
    private static final Map<String, Long> GIFT_READY = new HashMap<>();
    /** One gift per {@code cooldownTicks} for this (owner, key) pair. */
    static void giftWithCooldown(ServerPlayer p, String key, float amount, int cooldownTicks) {
        long now = p.level().getGameTime();
        // A UUID's text contains no '|', so keys of different players never collide, and forget
        // can drop a player's keys by prefix.
        String k = p.getUUID() + "|" + key;
        // Each key ("fall", "bounce", "hit") runs its own cooldown per player.
        if (now < GIFT_READY.getOrDefault(k, 0L)) return;
        GIFT_READY.put(k, now + cooldownTicks);
        PetTraining.onGift(p, amount);
    }

    /** A slime bounce gifts like a survived fall, at most once per 60 s. */
    public static void onBounce(ServerPlayer p) {
        giftWithCooldown(p, "bounce", 1.0F, 1200);
    }

    // --- Distance training: gifts for the distance covered since the last check ---
    private static final Map<UUID, Map.Entry<List<Identifier>, Integer>> LAST_DISTANCE = new HashMap<>();
    private static void distanceGift(ServerPlayer p, Identifier... stats) {
        int cm = 0;
        for (Identifier s : stats) cm += p.getStats().getValue(Stats.CUSTOM.get(s));
        // The first call, and the first after the pet's set of stats changed, only records a
        // baseline, so lifetime distance is never gifted. A smaller total gives nothing and
        // becomes the new baseline.
        var last = LAST_DISTANCE.put(p.getUUID(), Map.entry(List.of(stats), cm));
        // 10,000 cm (100 blocks) gives 0.25.
        if (last != null && last.getKey().equals(List.of(stats)) && cm > last.getValue()) {
            PetTraining.onGift(p, (cm - last.getValue()) / 10_000f * 0.25f);
        }
    }

    /** Forgets a player's mechanic trackers. */
    public static void forget(UUID player) {
        FALLING.remove(player);
        LAST_DISTANCE.remove(player);
        NEXT_PLAY_DEAD.remove(player);
        // Matches the key form built in giftWithCooldown.
        GIFT_READY.keySet().removeIf(k -> k.startsWith(player + "|"));
        NEXT_FLUTTER.remove(player);
        NEXT_PUFF.remove(player);
        NEXT_TREASURE.remove(player);
        NEXT_SONIC.remove(player);
        NEXT_RESCUE.remove(player);
        SAFE_GROUND.remove(player);
        PEARL_THROWN.remove(player);
    }

    // --- Axolotl: play dead — regeneration at low health, on its own cooldown ---
    private static final Map<UUID, Long> NEXT_PLAY_DEAD = new HashMap<>();

    /** Ticks between play-dead triggers — 60 s at L0, 20 s at L100, at least 10 s. */
    public static int playDeadInterval(int lvl) {
        // L50 gives 800, L100 400, L125 200, which is the floor.
        return Math.max(200, 1200 - 800 * Math.min(MAX_PERK, Math.max(0, lvl)) / 100);
    }

    /** Ticks until play-dead may trigger again. */
    public static int playDeadRemaining(ServerPlayer p) {
        return (int) Math.max(0, NEXT_PLAY_DEAD.getOrDefault(p.getUUID(), 0L) - p.level().getGameTime());
    }

    /** Called on the axolotl's owner when damaged: below 30% health the owner gets Regeneration II. */
    public static void onPlayerDamaged(ServerPlayer p, PetType type, int lvl) {
        // Below 30% of max health, so under 6 of 20. The isAlive check skips a killing hit.
        if (type == PetType.AXOLOTL && p.isAlive() && !(p.getHealth() >= p.getMaxHealth() * 0.3F)) {
            long now = p.level().getGameTime();
            if (now < NEXT_PLAY_DEAD.getOrDefault(p.getUUID(), 0L)) return;
            NEXT_PLAY_DEAD.put(p.getUUID(), now + playDeadInterval(lvl));
            // Regeneration II for 5 s.
            p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1, true, true));
            p.level().playSound(null, p.blockPosition(), SoundEvents.AXOLOTL_HURT,
                    SoundSource.PLAYERS, 0.8F, 1.2f);
            PetTraining.onGift(p, 1.0F);
        }
    }

    /** Called when the owner's pet kills something: the axolotl trains on enemies killed in water. */
    public static void onPetKill(ServerPlayer owner, PetType type, LivingEntity victim) {
        if (type == PetType.AXOLOTL && victim.isInWater() && victim instanceof Enemy) {
            PetTraining.onGift(owner, 0.5F);
        }
    }

    /** Called when the player throws an ender pearl. */
    public static void onPearlThrown(ServerPlayer p) {
        PEARL_THROWN.add(p.getUUID());
        if (PetBuffs.is(p, PetType.ENDERMITE)) PetTraining.onGift(p, 1.0F);
    }

    /** Called on the owner when hurt by a living attacker. */
    public static void onPlayerHurtBy(ServerPlayer p, PetType type, int lvl, LivingEntity attacker) {
        if (type == PetType.PUFFERFISH) puffUp(p, lvl);
        if (type == PetType.ZOMBIE && p.isAlive()) PetTraining.onGift(p, 0.1F);
    }

    /** Parrot interval in ticks: linear up to L100, then 360000 / level. */
    public static int parrotInterval(int lvl) {
        // L0 gives 18000, L50 10800, L100 3600.
        if (lvl <= 100) return 18000 - 14400 * Math.max(0, lvl) / 100;
        // Above L100 this is 360000 / min(lvl, 125): L101 gives 3564 and L125 gives 2880,
        // continuing on from 3600 at L100.
        return 360_000 / Math.min(MAX_PERK, lvl);
    }

    /**
     * The mooshroom's daily gift: a helpful suspicious stew from L50, and a plain mushroom stew
     * below L50 and from L80.
     */
    public static void dailyGift(ServerPlayer p, PetType type, int lvl) {
        // L50–79 get only the suspicious stew, and L80 and up get both stews.
        if (lvl >= 50) give(p, helpfulStew(p));
        // Below L50 only the mushroom stew is given.
        if (lvl < 50 || lvl >= 80) give(p, new ItemStack(Items.MUSHROOM_STEW));
        PetTraining.onGift(p, 5F);
        PetManager.msg(p, net.minecraft.network.chat.Component.translatable("msg.milatec.gift.mooshroom")
                .withStyle(type.color));
        p.level().playSound(null, p.blockPosition(), SoundEvents.ITEM_PICKUP,
                SoundSource.PLAYERS, 0.6F, 1.2F);
    }

    /** One of the helpful stews — regeneration, night vision, fire resistance, saturation, speed, strength. */
    private static ItemStack helpfulStew(ServerPlayer p) {
        Object[][] options = {
                {MobEffects.REGENERATION, 300}, {MobEffects.NIGHT_VISION, 2400},
                {MobEffects.FIRE_RESISTANCE, 1200}, {MobEffects.SATURATION, 10},
                {MobEffects.SPEED, 1200}, {MobEffects.STRENGTH, 600}};
        // Each option is equally likely.
        Object[] o = options[p.getRandom().nextInt(options.length)];
        @SuppressWarnings("unchecked")
        Holder<MobEffect> effect = (Holder<MobEffect>) o[0];
        ItemStack stew = new ItemStack(Items.SUSPICIOUS_STEW);
        stew.set(DataComponents.SUSPICIOUS_STEW_EFFECTS,
                new SuspiciousStewEffects(List.of(new SuspiciousStewEffects.Entry(effect, (int) o[1]))));
        return stew;
    }

    static void give(ServerPlayer p, ItemStack stack) {
        // Inventory.add shrinks the stack by what fit, so only the remainder is dropped.
        if (!p.getInventory().add(stack)) Compat.drop(p, stack);
    }

    /**
     * Growth aura around the owner: matching blocks get an extra random tick with a level-based chance,
     * with particles where something actually grew.
     */
    private static void growNearby(ServerPlayer p, int lvl, java.util.function.Predicate<BlockState> which) {
        net.minecraft.server.level.ServerLevel level = p.level();
        BlockPos c = p.blockPosition();
        // L0 gives 5%, L100 30%, L125 36.25%. The level is not capped here.
        float chance = 0.05F + lvl * 0.0025F;
        // A 13 × 6 × 13 box of 1014 blocks, from 2 below to 3 above the feet.
        for (BlockPos b : BlockPos.betweenClosed(c.offset(-6, -2, -6), c.offset(6, 3, 6))) {
            BlockState s = level.getBlockState(b);
            if (which.test(s) && level.getRandom().nextFloat() < chance) {
                // betweenClosed reuses one mutable position while iterating, so it is made
                // immutable before it is kept and passed on.
                BlockPos pos = b.immutable();
                // Snapshot the block above too: the plant may grow upward into it.
                BlockState above = level.getBlockState(pos.above());
                s.randomTick(level, pos, level.getRandom());
                // Given for every attempt, whether or not the plant grew.
                PetTraining.onGift(p, 0.02F);
                // Each block state is one shared instance, so a reference comparison is enough to
                // see whether the random tick changed the plant or the block above it.
                boolean grew = level.getBlockState(pos) != s || level.getBlockState(pos.above()) != above;
                if (grew) {
                    // Particles on the upper block when the plant grew upward.
                    boolean up = level.getBlockState(pos.above()) != above;
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                            pos.getX() + 0.5, pos.getY() + (up ? 1.5 : 0.5), pos.getZ() + 0.5, 5, 0.3, 0.3, 0.3, 0);
                }
            }
        }
    }

    /** Living enemies within {@code r} blocks of the player, pets excluded. */
    private static List<LivingEntity> around(ServerPlayer p, double r) {
        return p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(r),
                e -> e != p && e.isAlive() && !PetManager.isPet(e) && e.distanceToSqr(p) <= r * r
                        && e instanceof Enemy);
    }

    private static void removeEffect(ServerPlayer p, Holder<MobEffect> e) {
        if (p.hasEffect(e)) p.removeEffect(e);
    }

    private static void add(ServerPlayer p, Holder<Attribute> a, double v) {
        AttributeInstance inst = p.getAttribute(a);
        // Every permanent perk modifier shares the PERK id, so a second call on the same attribute
        // replaces the first instead of stacking.
        if (inst != null) inst.addOrReplacePermanentModifier(new AttributeModifier(PERK, v, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void addMultiplied(ServerPlayer p, Holder<Attribute> a, double v) {
        AttributeInstance inst = p.getAttribute(a);
        if (inst != null) {
            inst.addOrReplacePermanentModifier(
                    new AttributeModifier(PERK, v, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /** Sets the dynamic (transient) modifier, or removes it for a value of 0. */
    private static void setDyn(ServerPlayer p, Holder<Attribute> a, double v) {
        AttributeInstance inst = p.getAttribute(a);
        if (inst == null) return;
        // Transient modifiers are not saved with the player. A value of 0 means no bonus and
        // removes the modifier.
        if (v == 0) inst.removeModifier(PERK_DYN);
        else inst.addOrUpdateTransientModifier(new AttributeModifier(PERK_DYN, v, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void infinite(ServerPlayer p, Holder<MobEffect> e) {
        MobEffectInstance cur = p.getEffect(e);
        // Nothing is re-added while an infinite instance exists, so a re-apply does not restart
        // it. A duration of -1 means infinite, and the effect is ambient and hides particles.
        if (cur == null || !cur.isInfiniteDuration()) p.addEffect(new MobEffectInstance(e, -1, 0, true, false));
    }

    static final class MilaTecTags {
        static final TagKey<Biome> COLD_BIOMES = TagKey.create(Registries.BIOME, MilaTec.id("cold"));
    }

}
