package de.milatec.client;

import de.milatec.net.Network;
import de.milatec.pet.PetBuffs;
import de.milatec.pet.PetType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Client-side mirror of the server's pet state, plus the ability cooldown
 *  advertised by {@code AbilityPayload}. */
final class ClientPetState {
    static String active = "";
    static Map<String, Network.Entry> pets = new HashMap<>();
    static boolean admin;

    static int soundEvery;

    /** The player's name for a pet, falling back to the species' own name. */
    static MutableComponent name(PetType t) {
        Network.Entry e = pets.get(t.id);
        return (e == null || e.name().isEmpty()) ? t.displayName() : Component.literal(e.name());
    }

    // Down: counts down locally for smoothness; the value anchors the deadline.
    static String downPet = "";
    static long downUntilMs;
    // Mode and mark.
    static int mode = 1; // PetData.Mode.DEFEND
    static int markedTarget = -1;
    // Progress locks: pet id to unmet requirements (empty = clear).
    static Map<String, List<Network.ReqState>> locked = new HashMap<>();
    // Cooldowns: shared ability key plus readiness deadline (client clock).
    static String abilityKey = "";
    static long abilityReadyMs;
    /** Skin seals by pet id. */
    static Map<String, Network.Seal> seals = new HashMap<>();
    /** Expedition data, empty until the first state payload. */
    static Network.ExpInfo expeditions = Network.ExpInfo.EMPTY;
    /** Client clock when the last state payload arrived: remaining expedition
     *  times are interpreted against this instant, so the seconds tick down
     *  locally until the next snapshot. */
    static long receivedMs;

    private ClientPetState() {}

    /**
     * Every map is rebuilt and swapped in whole. A pet missing from the payload therefore
     * disappears, and on a duplicate id the later entry wins.
     */
    static void update(Network.StatePayload p) {
        active = p.active();
        // While the active pet is down, keep nothing active.
        PetBuffs.clientActive = (p.downSeconds() > 0 && p.downPet().equals(p.active()))
                ? "" : p.active();
        Map<String, Network.Entry> m = new HashMap<>();
        for (Network.Entry e : p.pets()) m.put(e.id(), e);
        pets = m;
        admin = p.admin();
        soundEvery = p.soundEvery();
        downPet = p.downPet();
        // The server sends seconds left, and they become a client-clock deadline. For example, 30
        // becomes now + 30000 ms.
        downUntilMs = System.currentTimeMillis() + p.downSeconds() * 1000L;
        mode = p.mode();
        Map<String, List<Network.ReqState>> l = new HashMap<>();
        for (Network.Locked e : p.locked()) l.put(e.id(), e.reqs());
        locked = l;
        Map<String, Network.Seal> s = new HashMap<>();
        for (Network.Seal e : p.seals()) s.put(e.id(), e);
        seals = s;
        expeditions = p.expeditions();
        // Taken after the maps are swapped, so expeditionSeconds measures from this snapshot.
        receivedMs = System.currentTimeMillis();
    }

    /** Whether a pet is away on an expedition. */
    static boolean onExpedition(String id) {
        Network.Entry e = pets.get(id);
        return e != null && !e.exped().target().isEmpty();
    }

    /** Local countdown for a running expedition: the server's snapshot minus
     *  what has passed on the client clock since it arrived. */
    static int expeditionSeconds(String id) {
        Network.Entry e = pets.get(id);
        if (e == null || e.exped().target().isEmpty()) return 0;
        // Elapsed time is cut to whole seconds. For example, remaining 120 with 2500 ms elapsed
        // shows 118, and it never goes below 0.
        return (int) Math.max(0, e.exped().remaining() - (System.currentTimeMillis() - receivedMs) / 1000);
    }

    /** Expeditions currently running, counted once per party by its lead. */
    static int runningExpeditions() {
        int n = 0;
        // Only the party lead is counted, so a party of several pets counts as one expedition.
        for (Network.Entry e : pets.values())
            if (!e.exped().target().isEmpty() && e.exped().lead()) n++;
        return n;
    }

    /** The expedition target with this id, or null if not offered. */
    static Network.ExpTarget target(String id) {
        for (Network.ExpTarget t : expeditions.targets()) if (t.id().equals(id)) return t;
        return null;
    }

    static void ability(Network.AbilityPayload p) {
        abilityKey = p.key();
        // The remaining time arrives in 50 ms ticks. For example, 100 ticks makes a deadline 5000
        // ms ahead.
        abilityReadyMs = System.currentTimeMillis() + p.remaining() * 50L;
    }

    /** Remaining ability cooldown in seconds, rounded up so "5" means "5s left". */
    static int abilitySeconds() {
        // Adding 999 rounds up: 4001 ms gives 5, 1 ms gives 1, and 0 or less gives 0.
        return (int) Math.max(0, (abilityReadyMs - System.currentTimeMillis() + 999) / 1000);
    }

    /**
     * Clears the pet, lock and seal state; afterwards downSeconds gives 0 for every non-empty id.
     */
    static void reset() {
        active = "";
        abilityKey = "";
        PetBuffs.clientActive = "";
        pets = new HashMap<>();
        admin = false;
        downPet = "";
        locked = new HashMap<>();
        seals = new HashMap<>();
    }

    /** Remaining down seconds for a pet, 0 otherwise (client estimate). */
    static int downSeconds(String id) {
        // Only one pet is tracked as down at a time; every other id reads 0.
        if (!id.equals(downPet)) return 0;
        return (int) Math.max(0, (downUntilMs - System.currentTimeMillis() + 999) / 1000);
    }

}
