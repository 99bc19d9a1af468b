// Stand-in for Minecraft's CriteriaTriggers: the triggers the game fires when the player acts.
package net.minecraft.advancements;

import net.minecraft.advancements.triggers.BredAnimalsTrigger;
import net.minecraft.advancements.triggers.BrewedPotionTrigger;
import net.minecraft.advancements.triggers.CuredZombieVillagerTrigger;
import net.minecraft.advancements.triggers.FishingRodHookedTrigger;
import net.minecraft.advancements.triggers.LootTableTrigger;
import net.minecraft.advancements.triggers.PlayerTrigger;
import net.minecraft.advancements.triggers.TradeTrigger;

/**
 * This stub only creates seven triggers and registers none, unlike Minecraft, which registers
 * many.
 */
public final class CriteriaTriggers {
    public static final BredAnimalsTrigger BRED_ANIMALS = new BredAnimalsTrigger();
    public static final BrewedPotionTrigger BREWED_POTION = new BrewedPotionTrigger();
    public static final CuredZombieVillagerTrigger CURED_ZOMBIE_VILLAGER = new CuredZombieVillagerTrigger();
    public static final FishingRodHookedTrigger FISHING_ROD_HOOKED = new FishingRodHookedTrigger();
    public static final LootTableTrigger GENERATE_LOOT = new LootTableTrigger();
    public static final TradeTrigger TRADE = new TradeTrigger();
    public static final PlayerTrigger RAID_WIN = new PlayerTrigger();

    private CriteriaTriggers() {
    }
}
