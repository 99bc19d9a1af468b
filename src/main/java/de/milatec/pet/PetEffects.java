/*
 * Turns a pet type and level into translated effect lines. describe picks, per type, which
 * numbered lines to add and which figures fill them, taking most values from Perks and
 * AllayCollect or from inline formulas, and oneLine joins those lines. Numbers are turned into
 * strings by pct, num, dec1 and dec before they reach the translation, while time and active50
 * pass nested translatable components as arguments. Each call builds new components.
 */
package de.milatec.pet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Builds the translated effect lines shown for each pet type at a given level. */
public final class PetEffects {

    private PetEffects() {
    }

    /**
     * Lines use the keys effect.milatec.<type id>.<n> with n counting from 1, and the arguments
     * fill that translation's placeholders. Types without a case return an empty list.
     */
    public static List<MutableComponent> describe(PetType t, int lvl) {
        List<MutableComponent> l = new ArrayList<>();
        int tier = Perks.tier(lvl);
        switch (t) {
            case WOLF -> add(l, t, 1, pct(Perks.commonPercent(lvl)));
            // Five per tier, capped at 100: tier 7 shows 35, and any tier from 20 up shows 100.
            case CAT -> add(l, t, 1, num(Math.min(100, 5 * tier)));
            case CHICKEN -> {
                add(l, t, 1);
                add(l, t, 2, time(Perks.decayingInterval(lvl)));
            }
            case PARROT -> {
                add(l, t, 1, time(Perks.parrotInterval(lvl)));
                add(l, t, 2);
            }
            case RABBIT -> {
                // Shows the jump value relative to 0.42 as a whole percent: a rabbitJump of 0.63
                // shows 150.
                add(l, t, 1, num(Math.round(Perks.rabbitJump(lvl) / 0.42 * 100)));
                add(l, t, 2, pct(Perks.rabbitSpeed(lvl)));
            }
            case PANDA -> {
                add(l, t, 1, dec(0.05 * tier));
                // Grows by 0.25 per level with no cap: level 20 shows 10, and level 30 shows 12.5.
                add(l, t, 2, dec1(5.0 + lvl * 0.25));
            }
            case TURTLE -> add(l, t, 1, pct(Perks.commonPercent(lvl)));
            case AXOLOTL -> {
                add(l, t, 1);
                add(l, t, 2, time(Perks.playDeadInterval(lvl)));
            }
            case DOLPHIN -> {
                add(l, t, 1);
                // The second argument uses integer division with the level capped at 100: level 50
                // gives 16 + 24 = 40, and level 33 gives 16 + 1584 / 100 = 31.
                add(l, t, 2, time(Perks.treasureInterval(lvl)), num(16 + 48 * Math.min(100, lvl) / 100));
            }
            case PUFFERFISH -> {
                // Both figures stop growing at Perks.MAX_PERK. At capped level 50 the first is 5
                // and the second is (60 + 100) / 20 = 8 by integer division. The suffix carries
                // its own leading space, so the translation can place it directly after a word.
                int capped = Math.min(Perks.MAX_PERK, lvl);
                add(l, t, 1,
                        dec1(2.0 + 6 * capped / 100.0),
                        num((60 + 2 * capped) / 20),
                        Component.literal(lvl >= 50 ? " II" : ""));
                add(l, t, 2, time(Perks.puffInterval(lvl)));
            }
            case ELDER_GUARDIAN -> {
                add(l, t, 1, num(Math.round((0.20 + 0.04 * tier) * 100)));
                add(l, t, 2);
                add(l, t, 3, active50(lvl));
            }
            case GHAST -> {
                add(l, t, 1, pct(Perks.halfPercent(lvl)));
                add(l, t, 2, pct(Perks.halfPercent(lvl)));
                add(l, t, 3, pct(Perks.projectileBonus(lvl)));
            }
            case WARDEN -> {
                // Adds one per ten levels, at most 12: level 45 shows 14, and level 120 or higher
                // shows 22.
                add(l, t, 1, num(10 + Math.min(12, lvl / 10)));
                add(l, t, 2);
                add(l, t, 3, time(Perks.sonicInterval(lvl)), dec1(Perks.sonicDamage(lvl)));
                add(l, t, 4, pct(Perks.deepArmor(lvl)));
            }
            case ZOMBIE -> add(l, t, 1, pct(Perks.commonPercent(lvl)));
            case ENDERMITE -> {
                add(l, t, 1);
                // Integer arithmetic inside, with a floor of 4 before dividing by 20: level 50
                // gives 12 / 20 = 0.6, and level 100 or higher gives 0.2.
                add(l, t, 2, dec(Math.max(4, 20 - lvl * 16 / 100) / 20.0));
            }
            case ALLAY -> {
                add(l, t, 1, dec1(AllayCollect.radius(lvl)),
                        num(Math.round(AllayCollect.speedBonus(lvl) * 100)));
                add(l, t, 2, dec1(AllayCollect.radius(lvl)));
            }
            case POLAR_BEAR -> {
                add(l, t, 1, pct(Perks.polarBearSpeed(lvl)));
                add(l, t, 2);
            }
            case BLAZE -> {
                add(l, t, 1);
                // Level 10 gives 80 / 20 = 4, which dec1 prints as "4".
                add(l, t, 2, dec1((40 + 4 * lvl) / 20.0));
                add(l, t, 3, pct(Perks.smeltChance(lvl)));
            }
            case WITHER_SKELETON -> {
                add(l, t, 1);
                add(l, t, 2);
                add(l, t, 3, pct(Perks.lifeSteal(lvl)));
                add(l, t, 4, Component.literal(lvl >= 50 ? "II" : "I"));
            }
            case OCELOT -> {
                add(l, t, 1, pct(Perks.ocelotSpeed(lvl)));
                add(l, t, 2, pct(Perks.halfPercent(lvl)));
            }
            case SILVERFISH -> {
                // 1.0 plus 0.2 per full five levels, counted up to level 125.
                double n = 1.0 + Math.min(Perks.MAX_PERK, Math.max(0, lvl)) / 5 / 5.0;
                add(l, t, 1, dec1(n),
                        dec(Perks.silverfishEfficiency(lvl)));
            }
            case ENDERMAN -> {
                // Has no cap: level 25 shows 0.5.
                add(l, t, 1, dec(0.02 * lvl));
                add(l, t, 2);
                add(l, t, 3, pct(Perks.dodgeChance(lvl)));
                add(l, t, 4, time(Perks.rescueInterval(lvl)));
            }
            case PIGLIN_BRUTE -> {
                add(l, t, 1);
                add(l, t, 2, dec1(1.0 + 0.3 * tier));
                add(l, t, 3, pct(Perks.barterChance(lvl)));
                add(l, t, 4, pct(Perks.axeBonus(lvl)));
            }
            case BEE -> add(l, t, 1, dec1(5.0 + lvl * 0.25));
            case MOOSHROOM -> {
                add(l, t, 1, Component.translatable(
                        "effect.milatec.mooshroom.gift." + (lvl >= 80 ? 80 : lvl >= 50 ? 50 : 0)));
                add(l, t, 2, pct(Perks.halfPercent(lvl)));
            }
            case VILLAGER -> {
                add(l, t, 1);
                add(l, t, 2, active50(lvl));
                add(l, t, 3, dec1(Perks.villagerLuck(lvl)));
            }
            case SLIME -> add(l, t, 1, pct(Perks.slimeFallReduction(lvl)));
            // Other types have no listed effects.
            default -> {
            }
        }
        return l;
    }

    /** All effect lines joined into a single line. */
    public static MutableComponent oneLine(PetType t, int lvl) {
        MutableComponent c = Component.empty();
        List<MutableComponent> lines = describe(t, lvl);
        for (int i = 0; i < lines.size(); i++) {
            // The separator goes only between lines, so a type without lines yields an empty
            // component.
            if (i > 0) c.append(" · ");
            c.append(lines.get(i));
        }
        return c;
    }

    /** "Active" from level 50 on, otherwise a "from level 50" note. */
    private static MutableComponent active50(int lvl) {
        return Component.translatable(lvl >= 50 ? "effect.milatec.active" : "effect.milatec.from_level_50");
    }

    private static void add(List<MutableComponent> l, PetType t, int n, Object... args) {
        // The key is built from the type id and the line number. The args fill that translation's
        // placeholders in order.
        l.add(Component.translatable("effect.milatec." + t.id + "." + n, args));
    }

    private static String pct(double fraction) {
        // 0.125 becomes "12.5", and 0.3 becomes "30".
        return dec1(fraction * 100.0);
    }

    private static String num(long v) {
        return Long.toString(v);
    }

    private static String dec1(double v) {
        // Rounds to tenths and drops ".0" for whole values: 3.04 gives "3", and 2.25 gives "2.3".
        // Locale.ROOT keeps the dot as the decimal separator whatever the JVM locale is.
        double r = Math.round(v * 10) / 10.0;
        return r == Math.rint(r) ? Long.toString((long) r) : String.format(Locale.ROOT, "%.1f", r);
    }

    private static String dec(double v) {
        // Whole values take the first branch, so only fractional results reach the zero strip:
        // 0.60 is printed as "0.6".
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? Long.toString((long) r)
                : String.format(Locale.ROOT, "%.2f", r).replaceAll("0+$", "");
    }

    /** Seconds below one minute, otherwise a clock reading. */
    private static MutableComponent time(int ticks) {
        // Rounds to the nearest second: 590 ticks gives 30 seconds, and 1200 ticks gives exactly
        // 60, which switches to the minutes key formatted by PetManager.clock.
        int secs = Math.round(ticks / 20f);
        return secs < 60
                ? Component.translatable("effect.milatec.seconds", secs)
                : Component.translatable("effect.milatec.minutes", PetManager.clock(secs));
    }
}
