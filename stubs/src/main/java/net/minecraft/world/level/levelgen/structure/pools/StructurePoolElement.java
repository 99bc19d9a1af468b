// Stand-in for Minecraft's StructurePoolElement: a template id with its projection.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.function.Function;

public class StructurePoolElement {
    private final String location;
    private final StructureTemplatePool.Projection projection;

    private StructurePoolElement(String location, StructureTemplatePool.Projection projection) {
        this.location = location;
        this.projection = projection;
    }

    public static Function<StructureTemplatePool.Projection, StructurePoolElement> legacy(String location) {
        return projection -> new StructurePoolElement(location, projection);
    }

    @Override
    public String toString() {
        return "LegacySingle[Left[" + location + "]]";
    }
}
