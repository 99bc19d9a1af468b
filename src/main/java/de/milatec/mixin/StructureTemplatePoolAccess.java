/*
 * Mixin accessor that exposes the private templates element list of a StructureTemplatePool. Cast
 * a pool to this interface to read or change its elements.
 */
package de.milatec.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** exposes the element list of a template pool */
@Mixin(StructureTemplatePool.class)
public interface StructureTemplatePoolAccess {
    @Accessor("templates")
    ObjectArrayList<StructurePoolElement> milatec$templates();
}
