// Stand-in for Minecraft's ServerAdvancementManager: the vanilla advancements the mod and its data read, and the mods' own advancement files.
package net.minecraft.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

    /**
     * Minecraft reads all advancements from data packs with rewards and display; here only these
     * nine vanilla ones and the mods' files exist, as criterion names.
     */
    public ServerAdvancementManager() {
        add("husbandry/whole_pack", "minecraft:pale", "minecraft:ashen", "minecraft:black", "minecraft:chestnut",
                "minecraft:rusty", "minecraft:spotted", "minecraft:snowy", "minecraft:striped", "minecraft:woods");
        // Only seven biomes here; the game's adventuring_time lists many more.
        add("adventure/adventuring_time", "minecraft:plains", "minecraft:desert", "minecraft:jungle",
                "minecraft:sparse_jungle", "minecraft:bamboo_jungle", "minecraft:mushroom_fields", "minecraft:ocean");
        add("adventure/hero_of_the_village", "hero_of_the_village");
        add("nether/loot_bastion", "loot_bastion_other", "loot_bastion_treasure", "loot_bastion_hoglin_stable", "loot_bastion_bridge");
        add("story/cure_zombie_villager", "cured_zombie");
        add("story/enter_the_nether", "entered_nether");
        add("story/enter_the_end", "entered_end");
        add("story/mine_diamond", "diamond");
        add("nether/find_fortress", "fortress");
        standin.DataPacks.load("advancement").forEach((id, json) -> advancements.put(id,
                new AdvancementHolder(id, new Advancement(List.copyOf(json.getAsJsonObject("criteria").keySet())))));
    }

    private void add(String path, String... criteria) {
        Identifier id = Identifier.withDefaultNamespace(path);
        advancements.put(id, new AdvancementHolder(id, new Advancement(List.of(criteria))));
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }
}
