/*
 * Keeps one companion mob per online player in the world and ties it to that player's stored pet
 * data. Commands and item handlers such as summon, dismiss, rename, setSkin, setLevel and
 * transferXp change the data attachment, then spawn, rebuild or remove the entity and push state
 * to the client with Network.sendState. Each server tick first discards strays and orphaned
 * pairings, then runs recovery, leash, respawn, perk timers, healing and ambient sound for every
 * player. ACTIVE and BY_ENTITY must stay in step: each path that drops a pet removes it from both
 * maps and releases it from AllayCollect. Health is banked into the data as a fraction when a pet
 * is removed and restored on its next spawn.
 */
package de.milatec.pet;

import de.milatec.ModAttachments;
import de.milatec.mixin.AgeableMobAccess;
import de.milatec.mixin.MobAccess;
import de.milatec.net.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.fish.Pufferfish;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.phys.Vec3;

/**
 * Orchestrates companions server-side: summons, persistence, levels, perks, passives. Owns the
 * owner/entity maps of the active pets.
 */
public final class PetManager {

    /** Entity tag marking companions. */
    public static final String PET_TAG = "milatec.pet";
    /** Tags a fireball shot by a pet. */
    public static final String PET_FIREBALL_TAG = "milatec.pet_fireball";
    /** Beyond this range a water pet retreats and is spawned again near the player. */
    private static final double WATER_LEASH = 32.0;

    /**
     * Owner UUID to running pet, so there is at most one pet per owner; summon calls removeEntity
     * first, which banks the old pet before the entry is replaced.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>(); // owner -> pet
    /**
     * Identity keyed, so lookups match the exact entity object; an entity tagged PET_TAG but
     * missing here counts as a stray and is discarded.
     */
    private static final Map<Entity, Active> BY_ENTITY = new IdentityHashMap<>(); // entity -> pet
    /**
     * Presence means the owner's water pet could not be placed yet; only the null check in
     * trySpawn uses it, to send the waiting message once per wait.
     */
    private static final Map<UUID, Boolean> WAITING_FOR_WATER = new HashMap<>(); // owner -> notified

    /**
     * Running pairing of owner, pet type and spawned mob, plus the per-pet countdowns that
     * tickPlayer drives.
     */
    static final class Active {
        final UUID owner;
        final PetType type;
        final Mob entity;
        /**
         * Kept so the owner can be looked up by UUID, which yields null once they have left.
         */
        final MinecraftServer server; // owner may be offline
        /**
         * Ticks until Perks.periodic runs again; it drops by 20 once per second, so the starting
         * 20 lets the first periodic effect fire on the first second tick after spawning.
         */
        int periodicWait = 20;
        /**
         * Counts down once per tickSound call, which happens once per second; starting at 0 lets
         * the first ambient sound play right away.
         */
        int soundWait = 0;
        /**
         * Counts seconds toward the slime-chunk check, which runs and resets when it reaches 2.
         */
        int slimeCheck = 0;
        int flip = 0; // slime somersault ticks left
        /**
         * Entity tickCount of the last hit; starting at -1000 makes a fresh pet count as calm, so
         * it can heal without waiting out the 100 tick cooldown.
         */
        int lastHurt = -1000;

        Active(UUID owner, PetType type, Mob entity, MinecraftServer server) {
            this.owner = owner;
            this.type = type;
            this.entity = entity;
            this.server = server;
        }

        ServerPlayer ownerPlayer() {
            return server.getPlayerList().getPlayer(owner);
        }

        /**
         * Falls back to level 1 when the owner is offline or has no progress for this type, so
         * damage formulas still get a usable level.
         */
        int level() {
            ServerPlayer p = ownerPlayer();
            if (p == null) return 1;
            PetData.Progress pr = PetManager.data(p).progress(type);
            return pr == null ? 1 : pr.lvl;
        }
    }

    private PetManager() {}

    /**
     * The attachment is created on first access, so this does not return null.
     */
    public static PetData data(ServerPlayer p) {
        return p.getAttachedOrCreate(ModAttachments.PET_DATA);
    }

    /**
     * Tag check only; a tagged entity need not be in BY_ENTITY, which is how strays are told apart
     * from live pets.
     */
    public static boolean isPet(Entity e) {
        return e.entityTags().contains(PET_TAG);
    }

    public static boolean isKnownPet(Entity e) {
        return BY_ENTITY.containsKey(e);
    }

    static Active activeOf(Entity e) {
        return BY_ENTITY.get(e);
    }

    /**
     * Null for unknown entities and for pets whose owner is offline.
     */
    public static ServerPlayer ownerOf(Entity e) {
        Active a = BY_ENTITY.get(e);
        return a == null ? null : a.ownerPlayer();
    }

    /**
     * Only tamable mobs can sit; every other mob counts as standing.
     */
    static boolean isSitting(Mob mob) {
        return mob instanceof TamableAnimal t && t.isOrderedToSit();
    }

    static boolean isFlyer(Mob mob) {
        Active a = BY_ENTITY.get(mob);
        // True only for registered pets whose type uses the FLY mode.
        return a != null && a.type.mode == PetType.Mode.FLY;
    }

    /** Damage of a pet's fireball against the target, -1 when the shooter is no pet. */
    public static float fireballDamage(Entity fireballOwner, Entity target) {
        Active a = BY_ENTITY.get(fireballOwner);
        if (a == null || !(target instanceof LivingEntity le)) {
            return -1.0F;
        }
        // Damage comes from the pet entity, its type and the owner's current level, not from the
        // fireball itself.
        return PetCombat.damageAgainst(a.entity, a.type, a.level(), le);
    }

    // ---- Messages -----------------------------------------------------------

    public static String clock(int seconds) {
        // Examples: 45 gives "45 s"; 125 gives "2:05", minutes and zero-padded seconds.
        return seconds < 60 ? seconds + " s" : String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Sends text to the player's chat after a gold "[Pet Companions] " prefix.
     */
    public static void msg(ServerPlayer p, Component text) {
        p.sendSystemMessage(Component.literal("[Pet Companions] ")
                .withStyle(ChatFormatting.GOLD).append(text));
    }

    // ---- Ability timer ------------------------------------------------------

    private static final Set<UUID> ABILITY_SHOWN = new HashSet<>();

    /** Maximum length of a companion name. */
    public static final int MAX_NAME = 32;

    /**
     * Builds the HUD cooldown payload for the active pet's ability; the key stays empty when there
     * is nothing to show, and total starts at 1 so a hidden payload still carries a non-zero
     * total.
     */
    private static void sendAbility(ServerPlayer p, PetData d, PetType type) {
        String key = "";
        int remaining = 0;
        int total = 1;
        // Only shown for an owned pet that is not recovering.
        boolean ready = type != null && d.owns(type)
                && d.downTicks(type, p.level().getGameTime()) == 0;
        if (ready) {
            int lvl = PetTraining.perkLevel(d.progress(type));
            // Each case pairs an interval with the time left; parrot and mooshroom derive the time
            // left from their PetData counters, e.g. a parrot interval of 1200 with findTimer at
            // 300 shows 900 remaining.
            switch (type) {
                case CHICKEN -> {
                    key = "hud.milatec.flutter";
                    total = Perks.decayingInterval(lvl);
                    remaining = Perks.flutterRemaining(p);
                }
                case PARROT -> {
                    key = "hud.milatec.parrot";
                    total = Perks.parrotInterval(lvl);
                    remaining = Math.max(0, total - d.findTimer);
                }
                case PUFFERFISH -> {
                    key = "hud.milatec.puff";
                    total = Perks.puffInterval(lvl);
                    remaining = Perks.puffRemaining(p);
                }
                case DOLPHIN -> {
                    key = "hud.milatec.treasure_sense";
                    total = Perks.treasureInterval(lvl);
                    remaining = Perks.treasureRemaining(p);
                }
                case AXOLOTL -> {
                    key = "hud.milatec.play_dead";
                    total = Perks.playDeadInterval(lvl);
                    remaining = Perks.playDeadRemaining(p);
                }
                case WARDEN -> {
                    key = "hud.milatec.sonic_boom";
                    total = Perks.sonicInterval(lvl);
                    remaining = Perks.sonicRemaining(p);
                }
                // Outside the End the key stays empty, so the HUD entry is hidden.
                case ENDERMAN -> { // only shown in the End
                    if (p.level().dimension() == Level.END) {
                        key = "hud.milatec.void_rescue";
                        total = Perks.rescueInterval(lvl);
                        remaining = Perks.rescueRemaining(p);
                    }
                }
                case MOOSHROOM -> {
                    key = "hud.milatec.gift";
                    // 24000 ticks is one in-game day, the same cycle tickPlayer uses for dayTimer.
                    total = 24000;
                    remaining = Math.max(0, total - d.dayTimer);
                }
                default -> {}
            }
        }
        // Send the transition to "hide" once, so the HUD learns the ability went away.
        if (key.isEmpty() && !ABILITY_SHOWN.remove(p.getUUID())) return;
        if (!key.isEmpty()) {
            ABILITY_SHOWN.add(p.getUUID());
        }
        // While an ability is shown this resends every second, keeping the countdown current on
        // the client.
        ServerPlayNetworking.send(p, new Network.AbilityPayload(key, remaining, total));
    }

    // ---- Naming -------------------------------------------------------------

    /** Default type name, used when the owner is not online. */
    private static MutableComponent petName(PetType t) {
        // Used where no player data is at hand, so any custom name is skipped.
        return t.displayName().withStyle(t.color, ChatFormatting.BOLD);
    }

    public static MutableComponent petName(ServerPlayer p, PetType t) {
        return label(data(p), t).withStyle(t.color, ChatFormatting.BOLD);
    }

    /**
     * Falls back to the type's display name when there is no progress entry or its stored name is
     * empty.
     */
    public static MutableComponent label(PetData d, PetType t) {
        PetData.Progress pr = d.progress(t);
        return pr != null && !pr.name.isEmpty()
                ? Component.literal(pr.name)
                : t.displayName();
    }

    // ---- Unlocks ------------------------------------------------------------

    public static boolean unlock(ServerPlayer p, PetType type) {
        // Returns false for a pet already owned, so a repeat unlock does not reset its progress or
        // replay the award.
        PetData d = data(p);
        if (d.owns(type)) return false;
        // Fresh progress is stored under type.id, the key that owns and progress look up.
        d.pets.put(type.id, PetData.Progress.fresh(type));
        PetUnlocks.award(p, type);
        msg(p, Component.translatable("msg.milatec.unlocked", petName(p, type)).withStyle(ChatFormatting.GREEN));
        p.level().playSound(null, p.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS, 0.6f, 1.4f);
        // Client state is resent after each data change, as in the other commands of this class.
        Network.sendState(p);
        return true;
    }

    // ---- Summoning ----------------------------------------------------------

    public static void summon(ServerPlayer p, PetType type) {
        PetData d = data(p);
        if (!d.owns(type)) {
            msg(p, Component.translatable("msg.milatec.not_found").withStyle(ChatFormatting.RED));
            return;
        }
        // Remaining recovery ticks; the seconds shown round up, so 21 ticks reads as 2 s.
        long down = d.downTicks(type, p.level().getGameTime());
        if (down > 0) {
            msg(p, Component.translatable("msg.milatec.recovering",
                    petName(p, type), clock((int) ((down + 19) / 20))).withStyle(ChatFormatting.RED));
            return;
        }
        // A pet on an expedition cannot be summoned; once its time is up the player is told to
        // claim it first.
        if (Expeditions.onExpedition(d.progress(type))) {
            long left = Expeditions.remainingTicks(p, d.progress(type));
            msg(p, (left > 0
                    ? Component.translatable("msg.milatec.expedition.away", petName(p, type), clock((int) ((left + 19) / 20)))
                    : Component.translatable("msg.milatec.expedition.claim_first", petName(p, type)))
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Removes and banks the previous pet before the new one becomes active, so its health is
        // stored against its own type.
        removeEntity(p.getUUID());
        PetGates.forget(p.getUUID()); // clean slate per summon
        d.active = type.id;
        d.last = type.id;
        // Both passive counters restart, so a new summon begins a fresh parrot find and mooshroom
        // gift cycle.
        d.findTimer = 0;
        d.dayTimer = 0;
        WAITING_FOR_WATER.remove(p.getUUID());
        // Perks are applied before the entity exists; for a water pet with no water nearby
        // trySpawn places nothing, and tickPlayer retries once per second.
        Perks.apply(p, type, PetTraining.perkLevel(d.progress(type)));
        msg(p, Component.translatable("msg.milatec.summoned", petName(p, type))
                .withStyle(ChatFormatting.GREEN)
                .append(Component.literal(" "))
                .append(PetEffects.oneLine(type, PetTraining.perkLevel(d.progress(type)))
                        .withStyle(ChatFormatting.GRAY)));
        trySpawn(p, type);
        Network.sendState(p);
    }

    /**
     * Works with no pet out: removeEntity finds nothing and the message is skipped, but perks are
     * still cleared and state resent.
     */
    public static void dismiss(ServerPlayer p) {
        PetData d = data(p);
        removeEntity(p.getUUID());
        if (!d.active.isEmpty()) {
            msg(p, Component.translatable("msg.milatec.dismissed").withStyle(ChatFormatting.YELLOW));
        }
        d.active = "";
        PetGates.forget(p.getUUID());
        WAITING_FOR_WATER.remove(p.getUUID());
        Perks.clear(p);
        Network.sendState(p);
    }

    /** Smart toggle: summon the last pet you used, or dismiss the active one. */
    public static void toggle(ServerPlayer p) {
        PetData d = data(p);
        // With a pet out the toggle only dismisses it.
        if (!d.active.isEmpty()) {
            dismiss(p);
            return;
        }
        PetType last = PetType.byId(d.last);
        // The remembered pet is skipped when its id is unknown, it is no longer owned or it is
        // away; the loop then takes the first entry in d.pets whose type resolves and is at home.
        if (last == null || !d.owns(last) || Expeditions.onExpedition(d.progress(last))) {
            last = null;
            // Fall back to the first pet not away on an expedition.
            for (String id : d.pets.keySet()) {
                PetType t = PetType.byId(id);
                if (t != null && !Expeditions.onExpedition(d.progress(t))) {
                    last = t;
                    break;
                }
            }
        }
        if (last != null) {
            summon(p, last);
        } else {
            msg(p, Component.translatable("msg.milatec.no_pets").withStyle(ChatFormatting.RED));
        }
    }

    public static void cycleMode(ServerPlayer p) {
        // Advances to the mode after the current one and reuses setMode for the message and state
        // update.
        setMode(p, data(p).mode.next());
    }

    public static void setMode(ServerPlayer p, PetData.Mode mode) {
        PetData d = data(p);
        d.mode = mode;
        Active a = ACTIVE.get(p.getUUID());
        // Passive mode drops the pet's current target at once instead of waiting for its AI.
        if (a != null && mode == PetData.Mode.PASSIVE) {
            a.entity.setTarget(null);
        }
        msg(p, Component.translatable("msg.milatec.mode",
                        mode.displayName().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        mode.hint().withStyle(ChatFormatting.GRAY))
                .withStyle(ChatFormatting.YELLOW));
        Network.sendState(p);
    }

    /**
     * Renames an owned companion. Empty or blank clears the custom name; both old and new
     * names are shown so players know which companion they touched.
     */
    public static void rename(ServerPlayer p, PetType type, String name) {
        PetData d = data(p);
        if (!d.owns(type)) {
            msg(p, Component.translatable("msg.milatec.not_found").withStyle(ChatFormatting.RED));
            return;
        }
        // Null becomes empty, and stripped input longer than MAX_NAME is cut, so a 40 character
        // name keeps its first 32.
        String clean = name == null ? "" : name.strip();
        if (clean.length() > MAX_NAME) clean = clean.substring(0, MAX_NAME);
        // Captured before the name changes, so the message can show the old name next to the new
        // one.
        MutableComponent before = petName(p, type);
        d.progress(type).name = clean;
        if (clean.isEmpty()) {
            msg(p, Component.translatable("msg.milatec.name_reset", before).withStyle(ChatFormatting.YELLOW));
        } else {
            msg(p, Component.translatable("msg.milatec.renamed", before, petName(p, type))
                    .withStyle(ChatFormatting.GREEN));
        }
        // Only the active type has a live nametag to rebuild; refreshPetSide also returns early
        // when no entity is out.
        if (type == d.activeType()) refreshPetSide(p, type, d.progress(type).lvl);
        Network.sendState(p);
    }

    /** Sets the skin of an owned companion; respawns it when it is out. */
    public static void setSkin(ServerPlayer p, PetType type, String skin) {
        PetData d = data(p);
        PetData.Progress pr = d.progress(type);
        // Unknown skins, skins this pet lacks, and types without progress are ignored without any
        // message.
        if (pr == null || !PetSkins.exists(type, skin) || !pr.hasSkin(type, skin)) return;
        pr.skin = skin.equals(PetSkins.defaultSkin(type)) ? "" : skin; // "" == default
        msg(p, Component.translatable("msg.milatec.skin.changed", petName(p, type),
                        Component.translatable(PetSkins.key(skin)).withStyle(ChatFormatting.GOLD))
                .withStyle(ChatFormatting.GREEN));
        Active a = ACTIVE.get(p.getUUID());
        if (a != null && a.type == type) {
            // Skins are applied only at spawn, so the pet is removed, with its health banked, and
            // spawned again.
            removeEntity(p.getUUID()); // respawn with the new variant
            trySpawn(p, type);
        }
        Network.sendState(p);
    }

    /** Skin tint of a pet entity; -1 when none applies. */
    public static int tintOf(Entity e) {
        // Returns -1 for unregistered entities and for pets whose owner is offline.
        Active a = BY_ENTITY.get(e);
        ServerPlayer owner = a == null ? null : a.ownerPlayer();
        if (owner == null) return -1;
        return PetSkins.tint(data(owner).progress(a.type).currentSkin(a.type));
    }

    /** Server side of the talent-crystal item used on a pet. */
    public static InteractionResult useTalentCrystal(ServerPlayer p, Mob mob, ItemStack stack) {
        Active a = BY_ENTITY.get(mob);
        // Ownership is checked first, so another player's click gets the ownership message rather
        // than the altar hint.
        if (a == null || !a.owner.equals(p.getUUID())) {
            p.sendOverlayMessage(Component.translatable("msg.milatec.not_your_pet").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // Crystals only work at the altar.
        p.sendOverlayMessage(Component.translatable("msg.milatec.crystal.need_altar").withStyle(ChatFormatting.YELLOW));
        return InteractionResult.FAIL;
    }

    /**
     * Ownership-guarded name: a named tag on one of YOUR companions renames it exactly like
     * the rename command; a tag without a name resets a custom name. A used named tag is
     * consumed outside creative mode.
     */
    public static InteractionResult useNameTag(ServerPlayer p, Mob mob, ItemStack stack) {
        Active a = BY_ENTITY.get(mob);
        if (a == null || !a.owner.equals(p.getUUID())) {
            p.sendOverlayMessage(Component.translatable("msg.milatec.not_your_pet").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        Component custom = stack.get(DataComponents.CUSTOM_NAME);
        if (custom == null || custom.getString().isBlank()) {
            // Empty tag: reset to the default name.
            if (!data(p).progress(a.type).name.isEmpty()) rename(p, a.type, "");
            return InteractionResult.SUCCESS;
        }
        // rename applies the same stripping and 32 character limit as the command.
        rename(p, a.type, custom.getString());
        if (!p.isCreative()) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** Let go of one companion permanently. */
    public static void lock(ServerPlayer p, PetType type) {
        PetData d = data(p);
        // Compared by id string against d.active, which holds the active type's id.
        if (type.id.equals(d.active)) {
            dismiss(p); // never strand d.active on a pet the player no longer owns
        }
        // Progress is removed entirely, so unlocking this type again starts from fresh progress.
        d.pets.remove(type.id);
        PetUnlocks.revoke(p, type);
        Network.sendState(p);
    }

    /** Staff/testing: sets the level and rebuilds the companion in place. */
    public static void setLevel(ServerPlayer p, PetType type, int lvl) {
        PetData d = data(p);
        // Keeps existing progress; creates it when the pet is not owned yet.
        PetData.Progress pr = d.pets.computeIfAbsent(type.id, k -> PetData.Progress.fresh(type));
        // Clamped to 1..MAX_LEVEL, so 0 becomes 1 and any value above the cap becomes the cap.
        pr.lvl = Math.max(1, Math.min(PetData.MAX_LEVEL, lvl));
        pr.exp = 0;
        // The threshold for the next level is recomputed for the new level, since exp was just
        // reset to 0.
        pr.next = PetData.Progress.nextFor(type, pr.lvl);
        pr.gate = PetData.Progress.grandfathered(pr.lvl);
        pr.tasks.clear();
        PetGates.forget(p.getUUID());
        // Only the pet that is out needs perks and stats rebuilt.
        if (type == d.activeType()) {
            onLevelChanged(p, type, pr.lvl);
        }
        Network.sendState(p);
    }

    // ---- Pet died (called from mixin) ---------------------------------------

    public static void onPetFallen(Mob mob, DamageSource source) {
        Active a = BY_ENTITY.get(mob);
        // An entity without a pairing is only discarded, with no recovery time and no messages.
        if (a == null) {
            mob.discard();
            return;
        }
        ServerPlayer p = a.ownerPlayer();
        // Name the pet so the death message shows it.
        mob.setCustomName(p == null ? petName(a.type) : petName(p, a.type));
        // Read after the custom name is set, so the death message names the pet.
        Component cause = mob.getCombatTracker().getDeathMessage();
        if (mob.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.POOF, mob.getX(), mob.getY(0.5), mob.getZ(), 20, 0.3, 0.3, 0.3, 0.02);
            level.playSound(null, mob.blockPosition(), SoundEvents.PLAYER_DEATH, SoundSource.NEUTRAL, 0.6f, 1.6f);
        }
        // Unregistered before discard, so nothing later finds a pairing for the dead pet.
        ACTIVE.remove(a.owner);
        BY_ENTITY.remove(a.entity);
        AllayCollect.release(a.entity);
        if (!a.entity.isRemoved()) a.entity.discard();
        // With the owner offline the entity is gone but no recovery is recorded.
        if (p == null) return;
        PetData d = data(p);
        if (d.owns(a.type)) {
            // hp 1 with hpTime 0 brings the pet back at full health, since storedHealth reads a
            // zero timestamp as a very long absence.
            d.progress(a.type).hp = 1f;
            d.progress(a.type).hpTime = 0;
        }
        // Level 0 is passed when the type is no longer owned.
        int recovery = PetCombat.recoveryTicks(a.type, d.owns(a.type) ? d.progress(a.type).lvl : 0);
        d.downPet = a.type.id;
        // Recovery deadline in game time; summon and tickPlayer compare against it.
        d.downUntil = p.level().getGameTime() + recovery;
        Perks.clear(p);
        msg(p, Component.translatable("msg.milatec.fallen",
                cause, clock(recovery / 20)).withStyle(ChatFormatting.RED));
        Network.sendState(p);
    }

    // ---- Spawn placement -----------------------------------------------------

    private static void trySpawn(ServerPlayer p, PetType type) {
        Vec3 pos;
        if (type.mode == PetType.Mode.WATER) {
            // A player in water gets the pet at their own block; otherwise the closest water
            // within 8 blocks is used.
            BlockPos w = playerInWater(p) ? p.blockPosition() : findWater(p, 8);
            if (w == null) {
                // put returns null only on the first failed attempt, so the waiting message shows
                // once until water is found or the wait is cleared.
                if (WAITING_FOR_WATER.put(p.getUUID(), Boolean.TRUE) == null) {
                    msg(p, Component.translatable("msg.milatec.water_wait", petName(p, type))
                            .withStyle(ChatFormatting.YELLOW));
                }
                return;
            }
            WAITING_FOR_WATER.remove(p.getUUID());
            pos = Vec3.atBottomCenterOf(w);
        } else {
            // Flyers start 1.5 blocks above the player, all others at the player's feet.
            pos = p.position().add(0, type.mode == PetType.Mode.FLY ? 1.5 : 0, 0);
        }
        spawn(p, type, pos);
    }

    /** True when the player, or the vehicle they ride, is in water. */
    static boolean playerInWater(ServerPlayer p) {
        if (p.isInWater() || p.isUnderWater()) return true;
        Entity v = p.getVehicle();
        // Covers riding a boat: the boat may sit on water without counting as in it, so the block
        // below the vehicle is checked too.
        return v != null && (v.isInWater()
                || p.level().getFluidState(v.blockPosition().below()).is(FluidTags.WATER));
    }

    /**
     * Scans a box 2r+1 blocks wide in x and z and from 5 below to 3 above the player; with r = 8
     * that is 17 * 17 * 9 = 2601 positions. Returns the closest water by squared distance, or null
     * when there is none.
     */
    static BlockPos findWater(ServerPlayer p, int r) {
        ServerLevel level = p.level();
        BlockPos c = p.blockPosition();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (BlockPos b : BlockPos.betweenClosed(c.offset(-r, -5, -r), c.offset(r, 3, r))) {
            if (!level.getFluidState(b).is(FluidTags.WATER)) continue;
            double d = b.distSqr(c);
            // Strict less-than keeps the first position found among equal distances.
            if (d < bestD) {
                bestD = d;
                // betweenClosed reuses one mutable position while iterating, so the winner must be
                // copied.
                best = b.immutable();
            }
        }
        return best;
    }

    private static void spawn(ServerPlayer p, PetType type, Vec3 pos) {
        ServerLevel level = p.level();
        // Creation may give null or a non-mob; either way nothing is spawned and nothing is
        // registered.
        Entity raw = type.entityType.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (!(raw instanceof Mob mob)) {
            if (raw != null) raw.discard();
            return;
        }
        int lvl = data(p).progress(type).lvl;
        // The pet faces the player's yaw with pitch 0.
        mob.snapTo(pos.x, pos.y, pos.z, p.getYRot(), 0);
        mob.addTag(PET_TAG);
        // Persistence keeps natural despawning from removing it; its lifetime is handled by this
        // class.
        mob.setPersistenceRequired();
        mob.setSilent(true);
        mob.setCanPickUpLoot(false);
        mob.setCustomNameVisible(true);
        // Only one size rule applies: a configured scale wins, then baby states, then half scale
        // for brutes, then the smallest slime.
        if (type.scale > 0) {
            base(mob, Attributes.SCALE, type.scale);
        } else if (mob instanceof AgeableMob ageable) {
            // A negative age makes it a baby; the lock set below keeps it from growing up.
            ageable.setAge(-24000);
            // Keep the pet a baby.
            ((AgeableMobAccess) ageable).milatec$setAgeLocked(true);
        } else if (mob instanceof Zombie z) {
            z.setBaby(true);
        } else if (mob instanceof PiglinBrute) {
            base(mob, Attributes.SCALE, 0.5); // no baby state exists: half scale
        } else if (mob instanceof Slime s) {
            s.setSize(1, true); // smallest size
        }
        if (mob instanceof Pufferfish pf) {
            pf.setPuffState(0); // start deflated
        }
        if (mob instanceof TamableAnimal tam) {
            // Tamed and owned by the player, and standing rather than sitting.
            tam.setTame(true, true);
            tam.setOwner(p);
            tam.setOrderedToSit(false);
            tam.setInSittingPose(false);
        }
        // Registered in both maps before addFreshEntity, so if onEntityLoad fires for this entity
        // it already counts as known and is not queued as a stray.
        Active a = new Active(p.getUUID(), type, mob, level.getServer());
        ACTIVE.put(p.getUUID(), a);
        BY_ENTITY.put(mob, a);
        // Skin and stats first; stored health comes back last as a fraction of the maximum.
        PetSkins.apply(mob, type, data(p).progress(type).currentSkin(type));
        PetAi.setup(mob, type);
        applyStats(p, mob, type, lvl);
        // Health is set after applyStats fixed the maximum. Example: maximum 40 with stored
        // fraction 0.25 gives 10; the floor of 1 means a pet never spawns dead.
        mob.setHealth(Math.max(1f, mob.getMaxHealth() * storedHealth(p, type, mob.getMaxHealth())));
        level.addFreshEntity(mob);
        // Runs after registration, since refreshPetSide looks the pet up in ACTIVE.
        refreshPetSide(p, type, lvl); // nametag with player name + live level
    }

    /** Stored health fraction plus what the pet healed while away (one pulse per 60 ticks). */
    private static float storedHealth(ServerPlayer p, PetType type, float max) {
        // Without progress the pet spawns at full health.
        PetData.Progress pr = data(p).progress(type);
        if (pr == null) return 1f;
        long now = p.level().getGameTime();
        // A missing or future timestamp is treated as a very long absence, which clamps to full
        // health; a quarter of Long.MAX_VALUE leaves headroom for the arithmetic below.
        long away = pr.hpTime <= 0 || now < pr.hpTime ? Long.MAX_VALUE / 4 : now - pr.hpTime;
        // Pulses while away times health per pulse, as a fraction of the maximum. Example: 600
        // ticks away is 10 pulses; with 1 health per pulse and maximum 20 this adds 0.5.
        double healed = away / 60.0 * healPerPulse(type) / max;
        // Capped at full health.
        return (float) Math.min(1.0, pr.hp + healed);
    }

    /** Sets an attribute's base value when the mob has that attribute. */
    private static void base(Mob mob, Holder<Attribute> a, double v) {
        // Mobs lacking the attribute are left unchanged.
        AttributeInstance inst = mob.getAttribute(a);
        if (inst != null) inst.setBaseValue(v);
    }

    /** Health and damage from level and training. */
    private static void applyStats(ServerPlayer p, Mob mob, PetType type, int lvl) {
        PetData.Progress pr = data(p).progress(type);
        // VIT training percent raises maximum health and KRAFT percent raises base damage, both
        // read from the same progress.
        base(mob, Attributes.MAX_HEALTH, PetCombat.maxHealth(type, lvl, PetTraining.percent(pr, PetTraining.VIT)));
        base(mob, Attributes.ATTACK_DAMAGE, PetCombat.baseDamage(type, lvl, PetTraining.percent(pr, PetTraining.KRAFT)));
        if (type == PetType.TURTLE) {
            base(mob, Attributes.MOVEMENT_SPEED, 0.30); // not vanilla-sluggish: keep close
        }
        // Lowering the maximum would otherwise leave current health above it.
        if (mob.getHealth() > mob.getMaxHealth()) mob.setHealth(mob.getMaxHealth());
    }

    private static void refreshPetSide(ServerPlayer p, PetType type, int lvl) {
        Active a = ACTIVE.get(p.getUUID());
        if (a == null) return;
        Mob mob = a.entity;
        // Builds "[Owner] Name Lvl N" in the type's colour, with the owner's name in white.
        MutableComponent name = Component.literal("[").withStyle(type.color)
                .append(p.getName().copy().withStyle(ChatFormatting.WHITE))
                .append(Component.literal("] ").withStyle(type.color))
                .append(label(data(p), type).withStyle(type.color))
                .append(Component.literal(" Lvl " + lvl).withStyle(type.color));
        mob.setCustomName(name);
        // Stats are reapplied with the nametag, so callers changing the level also refresh health
        // and damage.
        applyStats(p, mob, type, lvl);
        if (type == PetType.VILLAGER && mob instanceof Villager v) {
            // The number of offers depends on the level, so they are rebuilt here.
            v.setOffers(villagerOffers(p, lvl));
        }
    }

    // ---- Removal ------------------------------------------------------------

    /** Banks the pet's current health before it despawns. */
    private static void removeEntity(UUID owner) {
        // Removing from ACTIVE first means a second call finds nothing and returns.
        Active a = ACTIVE.remove(owner);
        if (a == null) return;
        BY_ENTITY.remove(a.entity);
        AllayCollect.release(a.entity);
        // Health is banked before discard, while the entity still holds it.
        storeHealth(a);
        if (!a.entity.isRemoved()) a.entity.discard();
    }

    private static void storeHealth(Active a) {
        ServerPlayer p = a.ownerPlayer();
        // Owner offline, dead pet or zero maximum: nothing is stored and the earlier banked value
        // stays; a zero maximum would also divide by zero.
        if (p == null || a.entity.getMaxHealth() <= 0 || a.entity.getHealth() <= 0) return;
        PetData d = data(p);
        if (!d.owns(a.type)) return;
        PetData.Progress pr = d.progress(a.type);
        // Fraction of the maximum, e.g. 15 of 20 stores 0.75, together with the game time so
        // storedHealth can add regeneration on the next spawn.
        pr.hp = Math.min(1f, a.entity.getHealth() / a.entity.getMaxHealth());
        pr.hpTime = p.level().getGameTime();
    }

    /** Same banking with the owner given explicitly, used on disconnect. */
    private static void storeHealthFor(Active a, ServerPlayer p) {
        // Same as storeHealth except that the player is passed in instead of being looked up by
        // UUID.
        if (a.entity.getMaxHealth() <= 0 || a.entity.getHealth() <= 0) return;
        PetData d = data(p);
        if (!d.owns(a.type)) return;
        PetData.Progress pr = d.progress(a.type);
        pr.hp = Math.min(1f, a.entity.getHealth() / a.entity.getMaxHealth());
        pr.hpTime = p.level().getGameTime();
    }

    /** Health restored by one heal pulse. */
    static float healPerPulse(PetType type) {
        // One pulse heals healthFactor points; the in-world heal and storedHealth both use it, so
        // regeneration away and in the world match per pulse.
        return (float) type.healthFactor();
    }

    /** Records when a pet was hurt and reports the damage to training. */
    public static void onPetDamaged(Entity e, float damage) {
        Active a = BY_ENTITY.get(e);
        if (a == null) return;
        // Feeds the five-second calm check that gates healing in tickPlayer.
        a.lastHurt = a.entity.tickCount;
        ServerPlayer owner = a.ownerPlayer();
        // Training only counts hits while the owner is online and the pet is alive.
        if (owner != null && a.entity.isAlive()) {
            PetTraining.onPetHurt(owner, damage);
        }
    }

    /** Outgoing-damage multiplier for a hit struck by this particular entity; 1.0 when it is
     *  not a companion with an online owner. */
    static double strengthFactor(Mob pet) {
        Active a = BY_ENTITY.get(pet);
        ServerPlayer owner = a == null ? null : a.ownerPlayer();
        if (owner == null) return 1.0;
        // KRAFT percent becomes a multiplier, e.g. 25 gives 1.25.
        return 1.0 + PetTraining.percent(data(owner).progress(a.type), PetTraining.KRAFT) / 100.0;
    }

    /** Reapplies perks and stats after training. */
    public static void refreshAfterTraining(ServerPlayer p, PetType type) {
        // Uses the stored level; onLevelChanged acts only when this type is the active one.
        onLevelChanged(p, type, data(p).progress(type).lvl);
        Network.sendState(p);
    }

    /** Level-up messages after an expedition. */
    static void afterExpeditionLevelUp(ServerPlayer p, PetType type,
            PetData.Progress pr) {
        msg(p, Component.translatable("msg.milatec.level_up", petName(p, type),
                pr.lvl).withStyle(ChatFormatting.GREEN));
        // On a sealed level a second message reports lvl / 10, e.g. level 30 reports 3.
        if (pr.sealed()) {
            msg(p, Component.translatable("msg.milatec.sealed", petName(p, type),
                    pr.lvl / 10).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /** The player's active pet entity, or null. */
    public static Mob activeEntity(ServerPlayer p) {
        Active a = ACTIVE.get(p.getUUID());
        return a == null ? null : a.entity;
    }

    // ---- Safety nets ---------------------------------------------------------

    /** Loaded companion entities without a live pairing; they are discarded on the next
     *  tick instead of during the entity load. */
    private static final List<Entity> STRAYS = new ArrayList<>();

    public static void onEntityLoad(Entity e) {
        // Queued only; a pet registered before the next tick is spared by the recheck in
        // removeStrays.
        if (isPet(e) && !isKnownPet(e)) {
            STRAYS.add(e);
        }
    }

    private static void removeStrays(MinecraftServer server) {
        for (Entity e : STRAYS) {
            // Rechecked, since the entity may have been registered after it loaded.
            if (!e.isRemoved() && !isKnownPet(e)) e.discard();
        }
        STRAYS.clear();

        // Every 200 ticks, sweep all levels for companion entities that are not registered.
        if (server.getTickCount() % 200 != 0) return;
        for (ServerLevel level : server.getAllLevels()) {
            // Collected first and discarded after the loop, so the level's entity list is not
            // changed while it is walked.
            List<Entity> found = new ArrayList<>();
            for (Entity e : level.getAllEntities()) {
                if (isPet(e) && !isKnownPet(e)) {
                    found.add(e);
                }
            }
            for (Entity e : found) e.discard();
        }
    }

    public static void onDisconnect(ServerPlayer p) {
        SOUND_VOLUME.remove(p.getUUID());
        // Bank health before removeEntity discards the pet.
        Active leaving = ACTIVE.get(p.getUUID());
        // Banks with p directly, without looking the owner up in the player list.
        if (leaving != null) storeHealthFor(leaving, p);
        // Then the pet goes and each helper forgets this UUID, so no per-player entries remain for
        // someone offline.
        removeEntity(p.getUUID());
        Perks.forget(p.getUUID());
        PetGates.forget(p.getUUID());
        PetTraining.forget(p.getUUID());
        Expeditions.forget(p.getUUID());
        WAITING_FOR_WATER.remove(p.getUUID());
        ABILITY_SHOWN.remove(p.getUUID());
        PetCombat.forget(p.getUUID());
    }

    public static void onServerStopping() {
        for (Active a : ACTIVE.values()) {
            storeHealth(a); // the owners are still online here; their disconnect comes after
            a.entity.discard();
        }
        // Maps are cleared after the loop, not inside it, so ACTIVE is not changed while it is
        // iterated.
        ACTIVE.clear();
        BY_ENTITY.clear();
        WAITING_FOR_WATER.clear();
    }

    public static void onRespawn(ServerPlayer p) {
        removeEntity(p.getUUID());
        applyPerksIfReady(p); // player object is new: re-apply perks
    }

    public static void onJoin(ServerPlayer p) {
        // Stored exp is turned into levels before perks are set, so perks use the settled level.
        settleLevels(p);
        applyPerksIfReady(p);
        for (PetType t : PetType.ALL) {
            // Awards for every owned type are granted again on each join, then new unlocks are
            // checked.
            if (data(p).owns(t)) PetUnlocks.award(p, t);
        }
        PetUnlocks.check(p);
    }

    private static void applyPerksIfReady(ServerPlayer p) {
        PetData d = data(p);
        PetType t = d.activeType();
        // Perks only for an owned active pet that is not recovering; every other case clears them.
        if (t != null && d.owns(t) && d.downTicks(t, p.level().getGameTime()) == 0) {
            Perks.apply(p, t, PetTraining.perkLevel(d.progress(t)));
        } else {
            Perks.clear(p);
        }
    }

    // ---- Server tick --------------------------------------------------------

    public static void tick(MinecraftServer server) {
        // Strays go first, then orphaned pairings, then the per-player work.
        removeStrays(server);
        // Drop dead/orphaned pets.
        Iterator<Map.Entry<UUID, Active>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Active> e = it.next();
            Active a = e.getValue();
            // Owner gone or entity removed elsewhere: the pairing is dropped from both maps, using
            // the iterator's remove to avoid changing ACTIVE mid-iteration.
            if (server.getPlayerList().getPlayer(e.getKey()) == null || a.entity.isRemoved()) {
                if (!a.entity.isRemoved()) a.entity.discard();
                BY_ENTITY.remove(a.entity);
                AllayCollect.release(a.entity);
                it.remove();
            }
        }

        // second is true once per 20 server ticks and unlockCheck once per 60; both follow the
        // server tick count, not each pet's age.
        boolean second = server.getTickCount() % 20 == 0;
        boolean unlockCheck = server.getTickCount() % 60 == 0;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (unlockCheck) {
                PetUnlocks.check(p);
                PetGates.tick(p);
            }
            tickPlayer(p, second);
        }
    }

    private static void tickPlayer(ServerPlayer p, boolean second) {
        PetData d = data(p);
        PetType type = d.activeType();
        if (second) {
            // HUD, expedition and training timers run before the checks below, so they keep going
            // with no pet out.
            sendAbility(p, d, type);
            Expeditions.everySecond(p);
            PetTraining.everySecond(p);
        }
        // No active type, not owned, spectating or dead: the entity is removed and nothing else
        // runs.
        if (type == null || !d.owns(type) || p.isSpectator() || !p.isAlive()) {
            if (ACTIVE.containsKey(p.getUUID())) removeEntity(p.getUUID());
            return;
        }
        int lvl = d.progress(type).lvl;
        int plvl = PetTraining.perkLevel(d.progress(type));
        long now = p.level().getGameTime();

        // Still recovering?
        if (type.id.equals(d.downPet) && d.downUntil > 0) {
            if (now < d.downUntil) return;
            d.downPet = "";
            d.downUntil = 0;
            Perks.apply(p, type, plvl);
            msg(p, Component.translatable("msg.milatec.recovered", petName(p, type)).withStyle(ChatFormatting.GREEN));
            Network.sendState(p);
        }

        Perks.everyTick(p, type, plvl);

        Active a = ACTIVE.get(p.getUUID());
        // Water companions beyond leash range retreat and are spawned again near the player.
        boolean water = type.mode == PetType.Mode.WATER;
        // Wrong type, another dimension, or a water pet beyond WATER_LEASH all lead to removal;
        // the retreat message is sent only for a water pet in the same level.
        if (a != null && (a.type != type || a.entity.level() != p.level()
                || (water && a.entity.distanceTo(p) > WATER_LEASH))) {
            if (water && a.entity.level() == p.level()) {
                msg(p, Component.translatable("msg.milatec.retreat", petName(p, type))
                        .withStyle(ChatFormatting.YELLOW));
            }
            removeEntity(p.getUUID());
            a = null;
        }
        if (a == null) {
            // Spawning is tried once per second, not every tick; if it fails, for example without
            // water, the rest of this tick is skipped.
            if (second) trySpawn(p, type);
            a = ACTIVE.get(p.getUUID());
            if (a == null) return;
        }
        Mob pet = a.entity;

        // Never stay angry at a player.
        if (pet instanceof NeutralMob n
                && n.getPersistentAngerTarget() != null
                && EntityReference.getLivingEntity(
                        n.getPersistentAngerTarget(), p.level()) instanceof Player) {
            n.stopBeingAngry();
        }

        PetAi.brainTick(pet, type, lvl, p, water);

        // Tamed companions snap back when they fall far behind, unless sitting or under an order.
        if (type.mode == PetType.Mode.TAMED && !isSitting(pet)
                && PetCombat.order(p) == null && pet.distanceToSqr(p) > 576) {
            PetGoals.teleportNear(pet, p);
        }

        // Zombie: the companion must not burn in daylight.
        if (type == PetType.ZOMBIE && pet.isOnFire() && !pet.isInLava()) {
            pet.clearFire();
        }

        // Per-tick abilities with independent cadences.
        switch (type) {
            case PARROT -> {
                // findTimer counts ticks up to the parrot interval, then resets before the find;
                // summon also zeroes it.
                if (++d.findTimer >= Perks.parrotInterval(plvl)) {
                    d.findTimer = 0;
                    parrotFind(p, plvl);
                }
            }
            case MOOSHROOM -> {
                // One gift per 24000 ticks spent with the mooshroom out.
                if (++d.dayTimer >= 24000) {
                    d.dayTimer = 0;
                    Perks.dailyGift(p, type, plvl);
                }
            }
            default -> {}
        }

        // Runs every tick while flip is positive, counting down from the 40 set by slimeChunk.
        if (a.flip > 0) slimeFlip(a);

        if (second) {
            Perks.everySecond(p, type, plvl);
            a.periodicWait -= 20;
            // A non-positive result parks the wait at Integer.MAX_VALUE, which in effect stops the
            // periodic effect.
            if (a.periodicWait <= 0) {
                int next = Perks.periodic(p, type, plvl);
                a.periodicWait = next > 0 ? next : Integer.MAX_VALUE;
            }
            // Check for a slime chunk every two seconds.
            if (type == PetType.SLIME && ++a.slimeCheck >= 2) {
                a.slimeCheck = 0;
                slimeChunk(p, a);
            }
            // Heal only after 5 calm seconds since last hurt — never while in combat.
            if (pet.getTarget() == null && pet.tickCount - a.lastHurt > 100
                    && pet.tickCount % 60 < 20) {
                pet.heal(healPerPulse(type));
            }
            // Called once per second, so soundInterval is counted in seconds.
            tickSound(a);
        }
    }

    // ---- Passives -----------------------------------------------------------

    /**
     * Moves player XP points into the companion: up to its next level ({@code toNextLevel}),
     * otherwise one player level's worth (everything at player level 0). Overflow stays
     * with the player.
     */
    public static void transferXp(ServerPlayer p, PetType type, boolean toNextLevel) {
        // Null or unowned types return without any message.
        PetData d = data(p);
        if (type == null || !d.owns(type)) return;
        PetData.Progress pr = d.progress(type);
        if (pr.lvl >= PetData.MAX_LEVEL) {
            msg(p, Component.translatable("msg.milatec.xp.max", petName(p, type)).withStyle(ChatFormatting.YELLOW));
            return;
        }
        if (pr.sealed()) {
            msg(p, Component.translatable("msg.milatec.xp.sealed", petName(p, type)).withStyle(ChatFormatting.LIGHT_PURPLE));
            return;
        }
        // The player's points are recomputed from level and bar, not taken from totalExperience.
        long have = playerXpPoints(p);
        if (have <= 0) {
            msg(p, Component.translatable("msg.milatec.xp.none").withStyle(ChatFormatting.RED));
            return;
        }
        // Example: at player level 5 the one-level option asks for xpForLevel(4) = 15 points; at
        // level 0 it asks for everything the player has.
        long wanted = toNextLevel
                ? Math.max(1, pr.next - pr.exp)
                : p.experienceLevel > 0 ? xpForLevel(p.experienceLevel - 1) : have;
        // Also capped by pr.room(type); a result of zero moves nothing and sends no message.
        int amount = (int) Math.min(Math.min(wanted, have), pr.room(type));
        if (amount <= 0) return;
        // Level and bar are rebuilt from the reduced total; totalExperience is lowered too, but
        // not below 0.
        setPlayerXpPoints(p, have - amount);
        p.totalExperience = Math.max(0, p.totalExperience - amount);
        // A positive return from addExp triggers the level announcement below.
        int ups = pr.addExp(type, amount);
        msg(p, Component.translatable("msg.milatec.xp.transferred", amount, petName(p, type)).withStyle(ChatFormatting.AQUA));
        p.level().playSound(null, p.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.5f, 1.4f);
        if (ups > 0) {
            announceLevel(p, type, pr);
        }
        Network.sendState(p);
    }

    /** Vanilla XP curve: points needed to climb out of {@code lvl}. */
    static int xpForLevel(int lvl) {
        // Example values: level 0 needs 7, level 14 needs 35, level 15 needs 37, level 30 needs
        // 112.
        return lvl >= 30 ? 112 + (lvl - 30) * 9 : lvl >= 15 ? 37 + (lvl - 15) * 5 : 7 + lvl * 2;
    }

    /** Total experience points the player holds (levels via the XP curve + bar). */
    static long playerXpPoints(ServerPlayer p) {
        long sum = 0;
        // Full levels plus the bar's share of the current level. Example: level 2 with a half-full
        // bar gives 7 + 9 + round(0.5 * 11) = 22.
        for (int l = 0; l < p.experienceLevel; l++) sum += xpForLevel(l);
        return sum + Math.round(p.experienceProgress * xpForLevel(p.experienceLevel));
    }

    /** Rewrites the player's whole XP holdings from a point total (levels + partial bar). */
    private static void setPlayerXpPoints(ServerPlayer p, long points) {
        int lvl = 0;
        while (points >= xpForLevel(lvl)) points -= xpForLevel(lvl++);
        p.setExperienceLevels(lvl);
        // The remainder goes in as points within the reached level.
        p.setExperiencePoints((int) points);
    }

    private static void settleLevels(ServerPlayer p) {
        PetData d = data(p);
        for (PetType t : PetType.ALL) {
            if (!d.owns(t)) continue;
            PetData.Progress pr = d.progress(t);
            // addExp with 0 only resolves exp already stored but not yet turned into levels; a
            // positive result means a level was gained.
            if (pr.addExp(t, 0) > 0) {
                msg(p, Component.translatable("msg.milatec.level_up", petName(p, t), pr.lvl).withStyle(ChatFormatting.GREEN));
                if (pr.sealed()) {
                    msg(p, Component.translatable("msg.milatec.sealed", petName(p, t), pr.lvl / 10).withStyle(ChatFormatting.LIGHT_PURPLE));
                }
            }
        }
    }

    private static void announceLevel(ServerPlayer p, PetType type, PetData.Progress pr) {
        // Perks and stats are rebuilt before the messages, and only when this type is the active
        // one.
        onLevelChanged(p, type, pr.lvl);
        msg(p, Component.translatable("msg.milatec.level_up", petName(p, type), pr.lvl).withStyle(ChatFormatting.GREEN));
        p.level().playSound(null, p.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1f, 1.2f);
        if (pr.sealed()) {
            msg(p, Component.translatable("msg.milatec.sealed", petName(p, type), pr.lvl / 10).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /** Breaking the seal can immediately apply stored EXP. */
    static void afterSealBroken(ServerPlayer p, PetType type, PetData.Progress pr) {
        // Stored exp may level the pet straight away; otherwise the active pet is still refreshed
        // at its current level.
        if (pr.addExp(type, 0) > 0) {
            announceLevel(p, type, pr);
        } else if (type == data(p).activeType()) {
            onLevelChanged(p, type, pr.lvl);
        }
        Network.sendState(p);
    }

    private static void onLevelChanged(ServerPlayer p, PetType type, int lvl) {
        // A type that is not active has no entity or perks to update.
        if (type != data(p).activeType()) return;
        // Re-apply perk effects only if not in recovery.
        if (data(p).downTicks(type, p.level().getGameTime()) == 0) {
            Perks.apply(p, type, PetTraining.perkLevel(data(p).progress(type)));
        }
        refreshPetSide(p, type, lvl);
    }

    private static void parrotFind(ServerPlayer p, int perkLevel) {
        // Training credit is given on each find attempt, even when the roll yields nothing.
        PetTraining.onGift(p, 3f);
        ItemStack found = ParrotLoot.roll(p, perkLevel);
        if (found.isEmpty()) return;
        // Shown as count and item name, e.g. "3× " followed by the item's hover name.
        Component name = Component.literal(found.getCount() + "× ").append(found.getHoverName());
        Perks.give(p, found);
        p.level().playSound(null, p.blockPosition(), SoundEvents.PARROT_IMITATE_ZOMBIE, SoundSource.PLAYERS, 0.6f, 1.4f);
        msg(p, Component.translatable("msg.milatec.parrot_found", name).withStyle(ChatFormatting.GREEN));
    }

    /** Minecraft's publicly documented slime-chunk algorithm. */
    private static void slimeChunk(ServerPlayer p, Active a) {
        ServerLevel level = p.level();
        // Only the overworld is checked.
        if (level.dimension() != Level.OVERWORLD) return;
        ChunkPos c = ChunkPos.containing(a.entity.blockPosition());
        // seedSlimeChunk seeds a random from the chunk coordinates, the world seed and the fixed
        // constant; a first draw of 0 out of 10 marks a slime chunk, so about one chunk in ten.
        boolean slime = WorldgenRandom
                .seedSlimeChunk(c.x(), c.z(), level.getSeed(), 987234911L).nextInt(10) == 0;
        if (slime) {
            a.flip = 40; // 2 s of somersaults
            // The client is told to play the same 40 tick somersault.
            Network.sendFlip(a.entity, p, 40);
            // The second argument true shows the message on the action bar instead of in chat.
            p.sendSystemMessage(
                    Component.translatable("msg.milatec.slime_chunk").withStyle(ChatFormatting.GREEN), true);
        }
    }

    /** Hops the slime while its somersault ticks run. */
    private static void slimeFlip(Active a) {
        a.flip--;
        Mob s = a.entity;
        if (s.onGround()) {
            // Each landing sets an upward speed of 0.55 while keeping the horizontal speed.
            s.setDeltaMovement(s.getDeltaMovement().x, 0.55, s.getDeltaMovement().z);
        }
    }

    // ---- Ambient sound broadcast ---------------------------------------------

    /** Player-set pet sound volume (0..1), stored server-side. */
    private static final Map<UUID, Float> SOUND_VOLUME = new ConcurrentHashMap<>();
    /** Config value 0 = unlimited. */
    private static final int UNLIMITED = 0;

    public static void setSoundVolume(ServerPlayer p, int percent) {
        // Clamped to 0..100 and stored as a fraction: 150 becomes 1.0, 35 becomes 0.35, and 0
        // mutes pet sounds for this player.
        SOUND_VOLUME.put(p.getUUID(), Math.max(0, Math.min(100, percent)) / 100f);
    }

    private static void tickSound(Active a) {
        int every = ModAttachments.soundInterval(a.server);
        // A non-positive interval turns ambient sounds off.
        if (every <= 0) return;
        // Waits the configured number of calls between sounds.
        if (--a.soundWait > 0) return;
        a.soundWait = every;
        if (!(a.entity.level() instanceof ServerLevel level)) return;
        // The pet's own ambient sound and voice pitch.
        SoundEvent sound = ((MobAccess) a.entity).milatec$ambientSound();
        // Mobs without an ambient sound stay quiet.
        if (sound == null) return;
        Holder<SoundEvent> holder = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound);
        float pitch = a.entity.getVoicePitch();
        // One seed for all listeners, so each hears the same sound variant.
        long seed = a.entity.getRandom().nextLong();
        for (ServerPlayer sp : level.players()) {
            if (sp.distanceToSqr(a.entity) > 256) continue; // ~16 blocks around the pet
            // Players who never set a volume hear full volume.
            float volume = SOUND_VOLUME.getOrDefault(sp.getUUID(), 1.0f);
            if (volume <= 0) continue;
            // Sent per player instead of played in the level, so each listener gets their own
            // volume; the pet itself was set silent at spawn.
            sp.connection.send(new ClientboundSoundPacket(holder, a.entity.getSoundSource(),
                    a.entity.getX(), a.entity.getY(), a.entity.getZ(), volume, pitch, seed));
        }
    }

    // ---- Villager pet trading ------------------------------------------------

    /** {emerald cost, product, product count, limit per period (0 = unlimited), period in days}. */
    private static final Object[][] TRADES = {
            {3, Items.BREAD, 4, 0, 1},
            {1, Items.TORCH, 16, 0, 1},
            {2, Items.APPLE, 4, 0, 1},
            {4, Items.IRON_INGOT, 1, 0, 1},
            {6, Items.GLASS, 8, 0, 1},
            {3, Items.BOOK, 4, 0, 1},
            {8, Items.GOLD_INGOT, 1, 0, 1},
            {5, Items.ARROW, 16, 0, 1},
            {10, Items.LAPIS_LAZULI, 8, 0, 1},
            {6, Items.COOKED_BEEF, 8, 0, 1},
            {12, Items.ENDER_PEARL, 1, 4, 1},
            {8, Items.SADDLE, 1, 4, 1},
            {15, Items.DIAMOND, 1, 2, 1},
            {10, Items.REDSTONE, 16, 0, 1},
            {18, Items.NAME_TAG, 1, 4, 1},
            {12, Items.SLIME_BALL, 8, 0, 1},
            {20, Items.GOLDEN_APPLE, 1, 4, 1},
            {14, Items.EXPERIENCE_BOTTLE, 8, 4, 1},
            {24, Items.NETHERITE_SCRAP, 1, 1, 1},
            {16, Items.BLAZE_ROD, 4, 4, 1},
            {32, Items.ENCHANTED_BOOK, 1, 1, 2},        // Mending
            {24, Items.TOTEM_OF_UNDYING, 1, 1, 2},
    };

    /** Counter key prefix; keys carry the trade index and the period number. */
    private static final String TRADE_USED = "vtrade:";

    private static String tradeKey(ServerPlayer p, int i) {
        // Day number at 24000 ticks a day, divided by the trade's period. Example: game time 50000
        // is day 2; a 2-day trade gets a key ending "@1", and from day 4 on "@2", which starts a
        // fresh counter.
        int day = (int) (p.level().getGameTime() / 24000L);
        return TRADE_USED + i + "@" + day / (int) TRADES[i][4];
    }

    /** Drops trade counters of past periods so they do not accumulate. */
    private static void restock(ServerPlayer p) {
        Set<String> current = new HashSet<>();
        for (int i = 0; i < TRADES.length; i++) current.add(tradeKey(p, i));
        // Only keys of current periods survive; older period keys and the "vtrade_day" key are
        // dropped.
        data(p).counters.keySet()
                .removeIf(k -> (k.startsWith(TRADE_USED) && !current.contains(k)) || k.equals("vtrade_day"));
    }

    /** Called when the player takes an offer trade from the pet (result preview = the offer). */
    public static void onVillagerPetTrade(ServerPlayer p, ItemStack result) {
        // Old counters are pruned first, so the count goes to the current period's key.
        restock(p);
        for (int i = 0; i < TRADES.length; i++) {
            // The first trade whose product matches the result's item is counted; unlimited trades
            // are not counted.
            if (result.is((Item) TRADES[i][1])) {
                if ((int) TRADES[i][3] != UNLIMITED) data(p).addCounter(tradeKey(p, i), 1);
                return;
            }
        }
    }

    /** Right-click handler for VILLAGER pets: opens the vanilla trading UI fed with our offers. */
    public static InteractionResult tradeWithVillagerPet(ServerPlayer p, Villager v,
                                                         InteractionHand hand) {
        Active a = BY_ENTITY.get(v);
        if (a == null || a.type != PetType.VILLAGER) return InteractionResult.PASS;
        // CONSUME blocks the click without opening a second screen while the villager trades with
        // someone.
        if (v.isTrading()) return InteractionResult.CONSUME; // another player is trading
        ServerPlayer owner = a.ownerPlayer();
        // The number of trades follows the owner's villager level, 0 when the owner is offline,
        // which gives the first two; the use counters come from the clicking player's data.
        int lvl = owner == null ? 0 : data(owner).progress(PetType.VILLAGER).lvl;
        v.setOffers(villagerOffers(p, lvl));
        // The trading player is set before the screen opens, so isTrading reports this villager as
        // busy.
        v.setTradingPlayer(p);
        v.openTradingScreen(p, v.getDisplayName(), v.getVillagerData().level());
        return InteractionResult.SUCCESS;
    }

    private static MerchantOffers villagerOffers(ServerPlayer p, int lvl) {
        restock(p);
        ServerLevel level = p.level();
        PetData d = data(p);
        MerchantOffers offers = new MerchantOffers();
        // Example: level 25 gives 2 + 2 * 2 = 6 trades; level 100 and above reach all 22.
        int n = Math.min(TRADES.length, 2 + 2 * (lvl / 10)); // 2 trades, +2 per 10 levels
        for (int i = 0; i < n; i++) {
            Object[] t = TRADES[i];
            ItemStack sell = new ItemStack(
                    (Item) t[1], (int) t[2]);
            // The enchanted-book entry is replaced by a Mending book built from the level's
            // registry, since a plain book stack holds no enchantment.
            if (t[1] == Items.ENCHANTED_BOOK) {
                Holder.Reference<Enchantment> mending =
                        level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                                .getOrThrow(Enchantments.MENDING);
                sell = EnchantmentHelper.createBook(
                        new EnchantmentInstance(mending, 1));
            }
            // Unlimited trades get a cap of 99999 uses.
            int max = (int) t[3] == UNLIMITED ? 99999 : (int) t[3];
            // Uses are clamped to the cap, so a trade used to its limit shows as sold out until
            // its period key changes.
            int used = Math.min(max, d.counter(tradeKey(p, i)));
            // Price in emeralds, no second cost item, no merchant XP and no price multiplier.
            offers.add(new MerchantOffer(
                    new ItemCost(Items.EMERALD, (int) t[0]), Optional.empty(), sell,
                    used, max, 0, 0f));
        }
        return offers;
    }

}
