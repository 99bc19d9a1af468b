// Stand-in for Minecraft's StructureTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    public static final TagKey<Structure> OCEAN_RUIN = TagKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace("ocean_ruin"));
    public static final TagKey<Structure> ON_TREASURE_MAPS = TagKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace("on_treasure_maps"));
    public static final TagKey<Structure> SHIPWRECK = TagKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace("shipwreck"));

    private StructureTags() {
    }
}
