// Stand-in for Minecraft's StructureTemplatePool: a weighted list of elements (one entry per weight).
package net.minecraft.world.level.levelgen.structure.pools;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

public class StructureTemplatePool {
    private final ObjectArrayList<StructurePoolElement> templates = new ObjectArrayList<>();

    public int size() {
        return templates.size();
    }

    public enum Projection {
        TERRAIN_MATCHING, RIGID
    }
}
