// Stand-in for Minecraft's RegistryAccess: the built-in registries plus a world's own (biomes, structures, pools, ...).
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.animal.chicken.ChickenVariant;
import net.minecraft.world.entity.animal.feline.CatVariant;
import net.minecraft.world.entity.animal.wolf.WolfVariant;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /** A world's registries, filled with the vanilla entries the mod looks up and the mods' biome tags. */
    public static RegistryAccess createWorld() {
        RegistryAccess a = new RegistryAccess();
        for (Registry<?> r : new Registry<?>[] {BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.FLUID,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.ATTRIBUTE,
                BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.VILLAGER_PROFESSION, BuiltInRegistries.VILLAGER_TYPE,
                BuiltInRegistries.POINT_OF_INTEREST_TYPE}) a.registries.put(r.key(), r);
        Registry<Biome> biomes = a.add(Registries.BIOME);
        for (String b : new String[] {"plains", "mushroom_fields", "ocean", "deep_ocean", "snowy_plains", "snowy_taiga",
                "ice_spikes", "frozen_ocean", "desert", "nether_wastes", "the_end"})
            Registry.register(biomes, b, new Biome());
        // The game's ocean tag also lists the cold, lukewarm, warm and other deep oceans, which
        // this registry lacks.
        biomes.bindTag(net.minecraft.tags.BiomeTags.IS_OCEAN, biomes.getValue(id("ocean")), biomes.getValue(id("deep_ocean")),
                biomes.getValue(id("frozen_ocean")));
        // the mods' biome tags, as the game loads a mod's data; ids of biomes the stand-in lacks are left out
        standin.DataPacks.load("tags/worldgen/biome").forEach((tag, json) -> json.getAsJsonArray("values").forEach(v -> {
            // Only plain biome ids are read; the game's tag files may also hold #tag references
            // and objects with an id and a required flag, which this loader does not handle.
            Biome b = biomes.getValue(Identifier.parse(v.getAsString()));
            if (b != null) biomes.bindTag(net.minecraft.tags.TagKey.create(Registries.BIOME, tag), b);
        }));
        Registry<Structure> structures = a.add(Registries.STRUCTURE);
        for (String s : new String[] {"shipwreck", "ocean_ruin_cold", "ocean_ruin_warm", "buried_treasure", "village_plains",
                "mineshaft", "stronghold", "monument", "fortress", "end_city"})
            Registry.register(structures, s, new Structure());
        // The game's shipwreck tag also holds shipwreck_beached, which is not registered here.
        structures.bindTag(net.minecraft.tags.StructureTags.SHIPWRECK, structures.getValue(id("shipwreck")));
        structures.bindTag(net.minecraft.tags.StructureTags.OCEAN_RUIN, structures.getValue(id("ocean_ruin_cold")),
                structures.getValue(id("ocean_ruin_warm")));
        structures.bindTag(net.minecraft.tags.StructureTags.ON_TREASURE_MAPS, structures.getValue(id("buried_treasure")));
        Registry<StructureTemplatePool> pools = a.add(Registries.TEMPLATE_POOL);
        for (String v : new String[] {"plains", "desert", "savanna", "snowy", "taiga"})
            Registry.register(pools, "village/" + v + "/houses", new StructureTemplatePool());
        Registry<Enchantment> enchantments = a.add(Registries.ENCHANTMENT);
        Registry.register(enchantments, "mending", new Enchantment(1));
        Registry.register(enchantments, "silk_touch", new Enchantment(1));
        Registry<DamageType> damage = a.add(Registries.DAMAGE_TYPE);
        for (String d : new String[] {"generic", "generic_kill", "mob_attack", "player_attack", "fall", "ender_pearl", "thorns",
                "sonic_boom", "fireball", "mob_projectile", "arrow", "explosion"})
            Registry.register(damage, d, new DamageType(d));
        damage.bindTag(net.minecraft.tags.DamageTypeTags.IS_FALL, damage.getValue(id("fall")), damage.getValue(id("ender_pearl")));
        damage.bindTag(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION, damage.getValue(id("explosion")),
                damage.getValue(id("fireball")));
        // The game's tag also holds out_of_world, which is not registered here.
        damage.bindTag(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY, damage.getValue(id("generic_kill")));
        Registry<WolfVariant> wolves = a.add(Registries.WOLF_VARIANT);
        for (String s : new String[] {"pale", "ashen", "black", "chestnut", "rusty", "spotted", "snowy", "striped", "woods"})
            Registry.register(wolves, s, new WolfVariant(s));
        Registry<CatVariant> cats = a.add(Registries.CAT_VARIANT);
        for (String s : new String[] {"tabby", "black", "red", "siamese", "british_shorthair", "calico", "persian", "ragdoll",
                "white", "jellie", "all_black"}) Registry.register(cats, s, new CatVariant(s));
        Registry<ChickenVariant> chickens = a.add(Registries.CHICKEN_VARIANT);
        for (String s : new String[] {"temperate", "warm", "cold"}) Registry.register(chickens, s, new ChickenVariant(s));
        return a;
    }

    private static Identifier id(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    private <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        Registry<T> r = new Registry<>(key);
        registries.put(key, r);
        return r;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> r = (Registry<T>) registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return r;
    }
}
