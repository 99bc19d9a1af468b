package de.milatec;

import net.minecraft.world.level.block.Block;

/** The expedition camp block; using it opens the expedition screen (see ModBlocks). */
public class ExpeditionCampBlock extends Block {
    public ExpeditionCampBlock(Properties properties) {
        super(properties);
    }
}
