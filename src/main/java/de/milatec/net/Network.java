/*
 * Defines every custom MilaTec play payload with its stream codec, plus the server-side code that
 * builds, sends and receives them. register must run before any send or receive: it binds each
 * payload type to its codec and routes incoming ActionPayload packets to handle. handle decodes
 * the per-action string argument and calls into the pet, training, gate and expedition classes.
 * sendState gathers the player's PetData into nested records (Entry, Train, Exped, Skins,
 * ExpInfo), and each codec's field order is the wire layout the client must read back in the same
 * order. Each send is guarded by ServerPlayNetworking.canSend, so a client that has not registered
 * a payload type receives nothing of it.
 */
package de.milatec.net;

import de.milatec.MilaTec;
import de.milatec.ModAttachments;
import de.milatec.pet.Expeditions;
import de.milatec.pet.PetCombat;
import de.milatec.pet.PetData;
import de.milatec.pet.PetGates;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetTraining;
import de.milatec.pet.PetType;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** All MilaTec network traffic: the pet-state sync payload and the client actions. */
public final class Network {
    /**
     * Holds only static members, so no instance is ever needed.
     */
    private Network() {}

    /** Sync a pet's cosmetic tint to one client. */
    public static void sendTint(ServerPlayer to, Entity pet) {
        // A tintOf result of -1 sends nothing; any other value, including other negatives, goes
        // out unchanged as the color.
        int c = PetManager.tintOf(pet);
        if (c != -1 && ServerPlayNetworking.canSend(to, TintPayload.TYPE)) {
            ServerPlayNetworking.send(to, new TintPayload(pet.getId(), c));
        }
    }

    /** Send a target entity id to one client. */
    public static void sendTarget(ServerPlayer p, int targetId) {
        // Only a client that registered TargetPayload receives it; otherwise the call does
        // nothing, silently.
        if (ServerPlayNetworking.canSend(p, TargetPayload.TYPE)) {
            ServerPlayNetworking.send(p, new TargetPayload(targetId));
        }
    }

    /** Start a flip on a pet for its owner and everyone tracking it. */
    public static void sendFlip(Entity pet, ServerPlayer owner, int ticks) {
        // One payload object is built and reused for every recipient.
        FlipPayload msg = new FlipPayload(pet.getId(), ticks);
        // Collecting into a HashSet means an owner who is already among the trackers gets the flip
        // once rather than twice. Adding the owner also covers the case where the owner is not
        // tracking the pet.
        java.util.Set<ServerPlayer> to = new java.util.HashSet<>(
                net.fabricmc.fabric.api.networking.v1.PlayerLookup.tracking(pet));
        to.add(owner);
        for (ServerPlayer sp : to) {
            if (ServerPlayNetworking.canSend(sp, FlipPayload.TYPE)) {
                ServerPlayNetworking.send(sp, msg);
            }
        }
    }

    /**
     * Must run once at startup, before any payload is sent or received. Each type is paired with
     * its codec in the direction it travels: seven clientbound and one serverbound.
     */
    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(StatePayload.TYPE, StatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenMenuPayload.TYPE, OpenMenuPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenExpeditionsPayload.TYPE, OpenExpeditionsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AbilityPayload.TYPE, AbilityPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FlipPayload.TYPE, FlipPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TintPayload.TYPE, TintPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TargetPayload.TYPE, TargetPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ActionPayload.TYPE, ActionPayload.CODEC);
        // Every ActionPayload a player sends is passed, together with that player, to handle,
        // which acts on the action id.
        ServerPlayNetworking.registerGlobalReceiver(ActionPayload.TYPE, (payload, ctx) ->
                handle(ctx.player(), payload));
    }

    /**
     * Handles the TARGET action. The argument has three forms: empty clears, "b:x,y,z" orders a
     * move to a point, and a decimal entity id marks that entity. Only the non-empty forms need an
     * active pet.
     */
    private static void markTarget(ServerPlayer p, String arg) {
        if (arg.isEmpty()) {
            // Empty arg: cancel the move order and clear the mark.
            boolean order = PetCombat.cancelOrder(p);
            // unmark is the left operand, so it always runs. The cleared message is shown here
            // only when unmark returns false and cancelOrder reported a cancelled order.
            if (!PetCombat.unmark(p, false) && order) {
                p.sendOverlayMessage(Component.translatable("msg.milatec.target.cleared")
                        .withStyle(ChatFormatting.GRAY));
            }
            return;
        }
        // This check comes before any parsing, so a player with no active pet gets the no_pet
        // message for any non-empty argument, even a malformed one.
        if (PetManager.activeEntity(p) == null) {
            p.sendOverlayMessage(Component.translatable("msg.milatec.target.no_pet")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (arg.startsWith("b:")) {
            // "b:x,y,z": move order to a point at most 26 blocks away
            String[] c = arg.substring(2).split(",");
            net.minecraft.world.phys.Vec3 dest;
            // Catching RuntimeException covers both a non-numeric coordinate
            // (NumberFormatException) and fewer than three comma-separated parts
            // (ArrayIndexOutOfBoundsException). Either one ends the call without a message.
            try {
                dest = new net.minecraft.world.phys.Vec3(Double.parseDouble(c[0]), Double.parseDouble(c[1]),
                        Double.parseDouble(c[2]));
            } catch (RuntimeException ignored) {
                return;
            }
            // Comparing squared distances avoids a square root, with 26 * 26 = 676. A point offset
            // (20, 0, 16) from the player gives 400 + 256 = 656 and is accepted; (20, 0, 17) gives
            // 689 and is ignored without a message.
            if (dest.distanceToSqr(p.position()) <= 26 * 26) {
                PetCombat.orderMove(p, dest);
                p.sendOverlayMessage(Component.translatable("msg.milatec.target.move")
                        .withStyle(ChatFormatting.GOLD));
            }
            return;
        }
        Entity e;
        try {
            // An id that parses but names no entity in the player's level yields null, which fails
            // the instanceof test below and falls through to the invalid message. Text that is not
            // an integer returns with no message.
            e = p.level().getEntity(Integer.parseInt(arg));
        } catch (NumberFormatException ignored) {
            return;
        }
        // The pattern variable le is bound only when e is a LivingEntity; isMarkable must also
        // pass before the entity is marked.
        if (e instanceof LivingEntity le && PetCombat.isMarkable(p, e)) {
            PetCombat.mark(p, le);
            p.sendOverlayMessage(Component.translatable("msg.milatec.target.set", le.getDisplayName())
                    .withStyle(ChatFormatting.GOLD));
            return;
        }
        p.sendOverlayMessage(Component.translatable("msg.milatec.target.invalid")
                .withStyle(ChatFormatting.RED));
    }

    /**
     * Dispatches one client action by its action id; unknown ids fall to the empty default. For
     * most actions, a non-numeric field or a type id that PetType.byId maps to null makes the
     * action do nothing, with no reply.
     */
    private static void handle(ServerPlayer p, ActionPayload a) {
        switch (a.action()) {
            case ActionPayload.SUMMON -> { PetType t = PetType.byId(a.arg()); if (t != null) PetManager.summon(p, t); }
            case ActionPayload.DISMISS -> PetManager.dismiss(p);
            case ActionPayload.SOUND -> {
                // Only gamemaster-level players may change the interval. It is stored against the
                // server through ModAttachments, not against the player.
                if (!isAdmin(p)) {
                    PetManager.msg(p, Component.translatable("msg.milatec.admin_only")
                            .withStyle(ChatFormatting.RED));
                    return;
                }
                int secs; try { secs = Integer.parseInt(a.arg()); } catch (NumberFormatException e) { return; }
                ModAttachments.setSoundInterval(p.level().getServer(), secs);
                // Zero or a negative number reads as muted, e.g. "0" or "-5"; "30" reports a sound
                // every 30 seconds.
                PetManager.msg(p, (secs <= 0 ? Component.translatable("msg.milatec.sound.muted")
                        : Component.translatable("msg.milatec.sound.every", secs)).withStyle(ChatFormatting.YELLOW));
                // Sends the new interval back to the requesting admin only; other players see it
                // when their own state is next sent.
                sendState(p);
            }
            case ActionPayload.REQUEST -> sendState(p);
            case ActionPayload.TOGGLE -> PetManager.toggle(p);
            case ActionPayload.MODE -> PetManager.cycleMode(p);
            case ActionPayload.SET_MODE -> {
                // Set a mode by name; nothing happens if it is already active.
                for (PetData.Mode m : PetData.Mode.values()) {
                    if (m.name().equals(a.arg()) && PetManager.data(p).mode != m) {
                        PetManager.setMode(p, m);
                    }
                }
            }
            case ActionPayload.BREAK_SEAL -> {
                PetType t = PetType.byId(a.arg()); if (t != null) PetGates.tryBreak(p, t);
            }
            case ActionPayload.TRANSFER_XP -> {
                // An argument of the form type|next sets the flag. A bare type, or any second
                // field other than exactly next, clears it.
                String[] parts = a.arg().split("\\|"); // type [|next]
                PetType t = PetType.byId(parts[0]);
                if (t != null) PetManager.transferXp(p, t, parts.length > 1 && parts[1].equals("next"));
            }
            case ActionPayload.VOLUME -> {
                try { PetManager.setSoundVolume(p, Integer.parseInt(a.arg())); }
                catch (NumberFormatException ignored) {}
            }
            case ActionPayload.FOCUS -> { // arg: type | stat index
                String[] parts = a.arg().split("\\|");
                PetType t = PetType.byId(parts[0]);
                if (t != null && parts.length > 1) {
                    // The stat index is parsed but not range-checked here before
                    // PetTraining.setFocus receives it.
                    try { PetTraining.setFocus(p, t, Integer.parseInt(parts[1])); }
                    catch (NumberFormatException ignored) {}
                }
            }
            case ActionPayload.EXPEDITION -> { // five fields: type | partner (may be empty) | text | number | number
                // The -1 limit keeps empty fields, so "t||x|1|2" splits into five parts with an
                // empty partner. Without it, trailing empty fields would be dropped. Exactly five
                // parts are required.
                String[] parts = a.arg().split("\\|", -1);
                PetType t = parts.length == 5 ? PetType.byId(parts[0]) : null;
                if (t != null) {
                    try {
                        // An empty partner field becomes null. Both numbers are parsed before
                        // start is called, so if either fails to parse, no expedition is started.
                        Expeditions.start(p, t, parts[1].isEmpty() ? null : PetType.byId(parts[1]),
                                parts[2], Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
                    } catch (NumberFormatException ignored) {}
                }
            }
            case ActionPayload.EXPEDITION_CLAIM ->
                    { PetType t = PetType.byId(a.arg()); if (t != null) Expeditions.claim(p, t); }
            case ActionPayload.SKIN -> { // type | skin id
                String[] parts = a.arg().split("\\|");
                // Requiring exactly two fields also guarantees that parts[1] exists whenever t is
                // non-null.
                PetType t = parts.length == 2 ? PetType.byId(parts[0]) : null;
                if (t != null) PetManager.setSkin(p, t, parts[1]);
            }
            case ActionPayload.CAMP_UPGRADE -> Expeditions.upgradeCamp(p);
            case ActionPayload.TARGET -> markTarget(p, a.arg());
            default -> {}
        }
    }

    public static boolean isAdmin(ServerPlayer p) {
        // Uses the vanilla gamemaster permission level. Both the SOUND action and the admin flag
        // sent in StatePayload depend on this result.
        return net.minecraft.commands.Commands.LEVEL_GAMEMASTERS.check(p.permissions());
    }

    /** Server → client: the player's whole pet collection. */
    public static void sendState(ServerPlayer p) {
        // Returns before reading PetData when the client cannot receive the state payload.
        if (!ServerPlayNetworking.canSend(p, StatePayload.TYPE)) return;
        PetData d = PetManager.data(p);
        List<Entry> list = new java.util.ArrayList<>();
        // Only pets whose stored id PetType.byId resolves are sent; the others are skipped, so the
        // client's list can be shorter than d.pets.
        d.pets.forEach((id, pr) -> {
            PetType t = PetType.byId(id);
            if (t == null) return;
            int focus = pr.focus;
            // need is taken for the focused stat at its current training value, and is 0 whenever
            // canGain is false.
            Train train = new Train(
                    PetTraining.percent(pr, PetTraining.VIT), PetTraining.percent(pr, PetTraining.KRAFT),
                    PetTraining.totalTraining(pr), pr.trainUnits,
                    PetTraining.canGain(t, pr) ? PetTraining.need(t, focus, pr.training[focus]) : 0,
                    focus, PetTraining.perkLevel(pr));
            // Clamped so that an end before the start cannot give a negative total.
            long total = Math.max(0, pr.expEnd - pr.expStart);
            // Ticks become seconds rounded up with (ticks + 19) / 20: 0 ticks give 0, 20 give 1
            // and 21 give 2. The total is sent as 0 unless expStart is positive.
            Exped exped = new Exped(pr.expTarget, pr.expDuration,
                    (int) ((Expeditions.remainingTicks(p, pr) + 19) / 20),
                    pr.expStart > 0 ? (int) ((total + 19) / 20) : 0,
                    pr.expPartner, pr.expMode, pr.expLead);
            list.add(new Entry(id, pr.lvl, pr.exp, pr.next, pr.name, train, exped,
                    new Skins(pr.skin, List.copyOf(pr.skins))));
        });
        // The downed pet's time is rounded up the same way. When no pet is down or downSecs is not
        // positive, downPet is sent as an empty string.
        PetType down = PetType.byId(d.downPet);
        int downSecs = down == null ? 0
                : (int) ((d.downTicks(down, p.level().getGameTime()) + 19) / 20);
        // Arguments follow StatePayload's component order. mode travels as its ordinal, which is
        // only meaningful to a reader that uses the same PetData.Mode constant order.
        ServerPlayNetworking.send(p, new StatePayload(d.active, list, isAdmin(p),
                ModAttachments.soundInterval(p.level().getServer()),
                downSecs > 0 ? d.downPet : "", downSecs, d.mode.ordinal(),
                de.milatec.pet.PetUnlocks.lockedProgress(p),
                PetGates.seals(p),
                expeditionInfo(p)));
    }

    /**
     * Builds the expedition block of StatePayload from the player's PetData and the Expeditions
     * settings. The targets list and every PetChance.chances list are produced by iterating the
     * same Expeditions.targets() list, so index i in each refers to the same target.
     */
    private static ExpInfo expeditionInfo(ServerPlayer p) {
        PetData d = PetManager.data(p);
        List<Expeditions.Target> all = Expeditions.targets();
        List<ExpTarget> targets = new java.util.ArrayList<>();
        for (Expeditions.Target t : all) {
            // durationFactor is sent as a rounded percentage, e.g. a factor of 0.85 becomes 85.
            targets.add(new ExpTarget(t.id(), t.icon(), Expeditions.unlocked(p, t),
                    t.pets(), t.home(), t.talent(),
                    Expeditions.exploreStage(d, t), Expeditions.explorePoints(d, t),
                    Expeditions.nextExploreThreshold(d, t), t.mapX(), t.mapY(),
                    (int) Math.round(Expeditions.durationFactor(d, t) * 100)));
        }
        List<Integer> minutes = new java.util.ArrayList<>();
        for (Expeditions.Duration dur : Expeditions.durations()) minutes.add(dur.minutes());
        List<PetChance> chances = new java.util.ArrayList<>();
        for (PetType type : PetType.ALL) {
            // Only owned pets get a chances row, in PetType.ALL order.
            if (!d.owns(type)) continue;
            List<Integer> c = new java.util.ArrayList<>();
            for (Expeditions.Target t : all) c.add(Expeditions.chance(p, type, t));
            chances.add(new PetChance(type.id, c, Expeditions.restSeconds(p, type)));
        }
        int lvl = Expeditions.campLevel(d);
        List<Expeditions.CampStage> camp = Expeditions.camp();
        List<CostState> next = new java.util.ArrayList<>();
        // The next stage's cost is listed only if a next stage exists; at the last stage the list
        // stays empty. Item ids are sent as registry key strings.
        if (lvl + 1 < camp.size()) {
            for (Expeditions.Cost c : camp.get(lvl + 1).cost()) {
                next.add(new CostState(BuiltInRegistries.ITEM.getKey(c.item()).toString(), c.count()));
            }
        }
        // camp.get(lvl) relies on campLevel returning an index inside the camp list.
        Expeditions.CampStage stage = camp.get(lvl);
        // Clamped to the last stage: with three stages and lvl 2, up is stage 2 itself, so at the
        // top level nextSlots and nextBonus equal the current values.
        Expeditions.CampStage up = camp.get(Math.min(camp.size() - 1, lvl + 1));
        // The haste, home haste and maximum cut factors are sent as rounded percentages, like
        // durationFactor; secureBonus is sent as returned.
        return new ExpInfo(targets, minutes, lvl,
                stage.slots(), stage.bonus(), up.slots(), up.bonus(), next, chances,
                (int) Math.round(Expeditions.haste() * 100),
                (int) Math.round(Expeditions.hasteHome() * 100),
                Expeditions.secureBonus(), (int) Math.round(Expeditions.maxCut() * 100));
    }

    /** Refresh the client state and tell it to open the expeditions view. */
    public static void openExpeditions(ServerPlayer p) {
        // The state is sent before the open packet, so the client has fresh data when the view
        // opens.
        sendState(p);
        if (ServerPlayNetworking.canSend(p, OpenExpeditionsPayload.TYPE)) {
            ServerPlayNetworking.send(p, new OpenExpeditionsPayload());
        }
    }

    /** Refresh the client state and tell it to open the collection menu. */
    public static void openMenu(ServerPlayer p) {
        // Same order as openExpeditions: state first, then the open request.
        sendState(p);
        if (ServerPlayNetworking.canSend(p, OpenMenuPayload.TYPE)) {
            ServerPlayNetworking.send(p, new OpenMenuPayload());
        }
    }

    /** Training state of one pet: stat percents, training totals, the next
     *  point's need, focus stat and perk level. */
    public record Train(int vitality, int strength, int points, int units,
                        int need, int focus, int perkLevel) {
        /**
         * Field order here is the wire order. focus uses the fixed four-byte INT while the other
         * fields use VAR_INT, so a reader must use the same codecs in the same order.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, Train> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, Train::vitality,
                        ByteBufCodecs.VAR_INT, Train::strength,
                        ByteBufCodecs.VAR_INT, Train::points,
                        ByteBufCodecs.VAR_INT, Train::units,
                        ByteBufCodecs.VAR_INT, Train::need,
                        ByteBufCodecs.INT, Train::focus,
                        ByteBufCodecs.VAR_INT, Train::perkLevel,
                        Train::new);
    }

    /** Expedition of one pet: target id, duration, remaining and total
     *  seconds, partner, mode and lead flag. */
    public record Exped(String target, int duration, int remaining, int total,
                        String partner, int mode, boolean lead) {
        /**
         * Seven components in the order of the record header. remaining and total are already in
         * seconds when sendState builds this record.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, Exped> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Exped::target,
                        ByteBufCodecs.VAR_INT, Exped::duration,
                        ByteBufCodecs.VAR_INT, Exped::remaining,
                        ByteBufCodecs.VAR_INT, Exped::total,
                        ByteBufCodecs.STRING_UTF8, Exped::partner,
                        ByteBufCodecs.VAR_INT, Exped::mode,
                        ByteBufCodecs.BOOL, Exped::lead,
                        Exped::new);
    }

    /** Map state of one expedition target for the client menu. */
    public record ExpTarget(String id, String icon, boolean unlocked,
                            List<String> pets, List<String> home, int talent,
                            int stage, int points, int next, int mapX, int mapY,
                            int durationPercent) {
        /**
         * next is the only fixed-width INT among the numeric fields; the two string lists are each
         * written with a count prefix followed by their elements.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, ExpTarget> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, ExpTarget::id,
                        ByteBufCodecs.STRING_UTF8, ExpTarget::icon,
                        ByteBufCodecs.BOOL, ExpTarget::unlocked,
                        ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ExpTarget::pets,
                        ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ExpTarget::home,
                        ByteBufCodecs.VAR_INT, ExpTarget::talent,
                        ByteBufCodecs.VAR_INT, ExpTarget::stage,
                        ByteBufCodecs.VAR_INT, ExpTarget::points,
                        ByteBufCodecs.INT, ExpTarget::next,
                        ByteBufCodecs.VAR_INT, ExpTarget::mapX,
                        ByteBufCodecs.VAR_INT, ExpTarget::mapY,
                        ByteBufCodecs.VAR_INT, ExpTarget::durationPercent,
                        ExpTarget::new);

        /** True if the pet is listed in this target's pets or home. */
        public boolean suits(String pet) {
            // Checks both lists, so a pet listed only in home still counts.
            return pets.contains(pet) || home.contains(pet);
        }
    }

    /** Chances of one pet for every target, in target list order, plus its
     *  rest seconds. */
    public record PetChance(String pet, List<Integer> chances, int restSeconds) {
        /**
         * When built by expeditionInfo, chances holds one value per target in ExpInfo.targets
         * order, so its length matches that list.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, PetChance> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, PetChance::pet,
                        ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), PetChance::chances,
                        ByteBufCodecs.VAR_INT, PetChance::restSeconds,
                        PetChance::new);
    }

    /** Expedition system info for the menu: targets, duration options,
     *  camp status, upgrade preview and per-pet chances. */
    public record ExpInfo(List<ExpTarget> targets, List<Integer> minutes,
            int campLevel, int slots, int campBonus, int nextSlots, int nextBonus,
            List<CostState> nextCampCost, List<PetChance> chances,
            int haste, int hasteHome, int secure, int maxCut) {
        /**
         * A fixed value with empty lists, camp level 0, one slot now and one at the next stage,
         * and the numeric constants given here; none of it is read from Expeditions.
         */
        public static final ExpInfo EMPTY = new ExpInfo(List.of(), List.of(),
                0, 1, 0, 1, 0, List.of(), List.of(), 30, 35, 10, 50);
        /**
         * Thirteen components in header order; the nested lists reuse each element record's own
         * codec.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, ExpInfo> CODEC =
                StreamCodec.composite(
                        ExpTarget.CODEC.apply(ByteBufCodecs.list()), ExpInfo::targets,
                        ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), ExpInfo::minutes,
                        ByteBufCodecs.VAR_INT, ExpInfo::campLevel,
                        ByteBufCodecs.VAR_INT, ExpInfo::slots,
                        ByteBufCodecs.VAR_INT, ExpInfo::campBonus,
                        ByteBufCodecs.VAR_INT, ExpInfo::nextSlots,
                        ByteBufCodecs.VAR_INT, ExpInfo::nextBonus,
                        CostState.CODEC.apply(ByteBufCodecs.list()), ExpInfo::nextCampCost,
                        PetChance.CODEC.apply(ByteBufCodecs.list()), ExpInfo::chances,
                        ByteBufCodecs.VAR_INT, ExpInfo::haste,
                        ByteBufCodecs.VAR_INT, ExpInfo::hasteHome,
                        ByteBufCodecs.VAR_INT, ExpInfo::secure,
                        ByteBufCodecs.VAR_INT, ExpInfo::maxCut,
                        ExpInfo::new);
    }

    /** One displayed task's progress. */
    public record ReqState(String label, int current, int goal) {
        /**
         * Encodes label, then current and goal as VAR_INTs. The same codec serves Locked
         * requirements and Seal tasks.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, ReqState> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, ReqState::label,
                        ByteBufCodecs.VAR_INT, ReqState::current,
                        ByteBufCodecs.VAR_INT, ReqState::goal,
                        ReqState::new);
    }

    /** A locked pet type and its requirements with current player progress. */
    public record Locked(String id, List<ReqState> reqs) {
        /**
         * A locked pet id followed by its requirement list, with each element encoded by
         * ReqState.CODEC.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, Locked> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Locked::id,
                        ReqState.CODEC.apply(ByteBufCodecs.list()), Locked::reqs,
                        Locked::new);
    }

    /** An item cost: item id and count. */
    public record CostState(String item, int count) {
        /**
         * Reused both for Seal costs and for the camp upgrade cost list in ExpInfo; in the latter,
         * item is the registry key string built in expeditionInfo.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, CostState> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, CostState::item,
                        ByteBufCodecs.VAR_INT, CostState::count,
                        CostState::new);
    }

    /** A seal's state: stage, xp, costs and tasks. */
    public record Seal(String id, int stage, int xp, List<CostState> costs,
                       List<ReqState> tasks) {
        /**
         * Costs and tasks are separate lists with their own element codecs, written after id,
         * stage and xp.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, Seal> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Seal::id,
                        ByteBufCodecs.VAR_INT, Seal::stage,
                        ByteBufCodecs.VAR_INT, Seal::xp,
                        CostState.CODEC.apply(ByteBufCodecs.list()), Seal::costs,
                        ReqState.CODEC.apply(ByteBufCodecs.list()), Seal::tasks,
                        Seal::new);
    }

    /** Unlocked skins (plus the equipped one) for the pet detail page. */
    public record Skins(String current, List<String> unlocked) {
        /**
         * current is written first, then the unlocked list, which sendState fills from List.copyOf
         * of the pet's skins.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, Skins> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Skins::current,
                        ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Skins::unlocked,
                        Skins::new);
    }

    /** Server → client: active pet, owned pets, admin flag, sound interval,
     *  downed pet, mode, locked pets, seals and expedition info. */
    public record StatePayload(String active, List<Entry> pets,
                               boolean admin, int soundEvery, String downPet,
                               int downSeconds, int mode,
                               List<Locked> locked,
                               List<Seal> seals,
                               ExpInfo expeditions) implements CustomPacketPayload {
        /**
         * The payload id is MilaTec.id("state"), and the client must register the same id and
         * codec.
         */
        public static final Type<StatePayload> TYPE = new Type<>(MilaTec.id("state"));
        /**
         * Uses RegistryFriendlyByteBuf for the registered play payload. The nested codecs typed on
         * plain ByteBuf still apply because RegistryFriendlyByteBuf extends ByteBuf.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StatePayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, StatePayload::active,
                        Entry.CODEC.apply(ByteBufCodecs.list()), StatePayload::pets,
                        ByteBufCodecs.BOOL, StatePayload::admin,
                        ByteBufCodecs.VAR_INT, StatePayload::soundEvery,
                        ByteBufCodecs.STRING_UTF8, StatePayload::downPet,
                        ByteBufCodecs.VAR_INT, StatePayload::downSeconds,
                        ByteBufCodecs.VAR_INT, StatePayload::mode,
                        Locked.CODEC.apply(ByteBufCodecs.list()), StatePayload::locked,
                        Seal.CODEC.apply(ByteBufCodecs.list()), StatePayload::seals,
                        ExpInfo.CODEC, StatePayload::expeditions,
                        StatePayload::new);
        /**
         * Returns the shared TYPE, which register paired with CODEC.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * One owned pet as sent in StatePayload: id, level, exp, next and name, followed by its nested
     * training, expedition and skin records, each written by its own codec in that order.
     */
    public record Entry(String id, int lvl, int exp, int next, String name,
                        Train train, Exped exped, Skins skins) {
        public static final StreamCodec<io.netty.buffer.ByteBuf, Entry> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Entry::id,
                        ByteBufCodecs.VAR_INT, Entry::lvl,
                        ByteBufCodecs.VAR_INT, Entry::exp,
                        ByteBufCodecs.VAR_INT, Entry::next,
                        ByteBufCodecs.STRING_UTF8, Entry::name,
                        Train.CODEC, Entry::train,
                        Exped.CODEC, Entry::exped,
                        Skins.CODEC, Entry::skins,
                        Entry::new);
    }

    /** Server → client: an ability key with its remaining and total values. */
    public record AbilityPayload(String key, int remaining, int total) implements CustomPacketPayload {
        /**
         * Registered clientbound in register; remaining and total are both VAR_INTs.
         */
        public static final Type<AbilityPayload> TYPE = new Type<>(MilaTec.id("ability"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AbilityPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, AbilityPayload::key,
                        ByteBufCodecs.VAR_INT, AbilityPayload::remaining,
                        ByteBufCodecs.VAR_INT, AbilityPayload::total,
                        AbilityPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: a pet's cosmetic tint color. */
    public record TintPayload(int entityId, int color) implements CustomPacketPayload {
        public static final Type<TintPayload> TYPE = new Type<>(MilaTec.id("tint"));
        /**
         * entityId comes from the pet's getId in sendTint, while color is written as a fixed
         * four-byte INT so any int value round-trips.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TintPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, TintPayload::entityId,
                        ByteBufCodecs.INT, TintPayload::color,
                        TintPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: start a flip on a pet. */
    public record FlipPayload(int entityId, int ticks) implements CustomPacketPayload {
        /**
         * ticks is passed through unchanged from the sendFlip argument.
         */
        public static final Type<FlipPayload> TYPE = new Type<>(MilaTec.id("flip"));
        public static final StreamCodec<RegistryFriendlyByteBuf, FlipPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, FlipPayload::entityId,
                        ByteBufCodecs.VAR_INT, FlipPayload::ticks,
                        FlipPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: a target entity id. */
    public record TargetPayload(int entityId) implements CustomPacketPayload {
        /**
         * Sent only by sendTarget, carrying the id as a VAR_INT.
         */
        public static final Type<TargetPayload> TYPE = new Type<>(MilaTec.id("target"));
        public static final StreamCodec<RegistryFriendlyByteBuf, TargetPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, TargetPayload::entityId,
                        TargetPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: open the collection menu. */
    public record OpenMenuPayload() implements CustomPacketPayload {
        public static final Type<OpenMenuPayload> TYPE = new Type<>(MilaTec.id("open_menu"));
        /**
         * unit writes no bytes and decodes to this one shared instance, so the packet's meaning is
         * carried by its type alone.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenMenuPayload> CODEC =
                StreamCodec.unit(new OpenMenuPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: open the expeditions view. */
    public record OpenExpeditionsPayload() implements CustomPacketPayload {
        public static final Type<OpenExpeditionsPayload> TYPE = new Type<>(MilaTec.id("open_expeditions"));
        /**
         * Carries no data, like OpenMenuPayload.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenExpeditionsPayload> CODEC =
                StreamCodec.unit(new OpenExpeditionsPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: an action id and its string argument, whose encoding
     *  differs per action. */
    public record ActionPayload(int action, String arg) implements CustomPacketPayload {
        /**
         * These values are the wire ids that the client sends and handle switches on; each must
         * stay unique and agree with the client's values.
         */
        public static final int SUMMON = 0;
        public static final int DISMISS = 1;
        public static final int SOUND = 2;
        public static final int REQUEST = 3;
        public static final int TOGGLE = 4;
        public static final int MODE = 5;
        public static final int BREAK_SEAL = 6;
        public static final int TRANSFER_XP = 7;
        public static final int VOLUME = 8;
        public static final int FOCUS = 9;
        public static final int EXPEDITION = 10;
        public static final int EXPEDITION_CLAIM = 11;
        public static final int SKIN = 12;
        public static final int CAMP_UPGRADE = 13;
        public static final int TARGET = 14;
        /** arg = the Mode name; sets it directly instead of cycling. */
        public static final int SET_MODE = 15;
        /**
         * One serverbound type covers all actions; the action id and the free-form arg are the
         * whole payload.
         */
        public static final Type<ActionPayload> TYPE = new Type<>(MilaTec.id("action"));
        /**
         * Any int and any string decode successfully, so handle itself must deal with unknown ids
         * and malformed arguments, through its default branch and its parse guards.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ActionPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, ActionPayload::action,
                        ByteBufCodecs.STRING_UTF8, ActionPayload::arg,
                        ActionPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
