package de.milatec;

import net.minecraft.world.level.block.Block;

/** The talent altar block; using it with a talent crystal trains the active pet (see ModVillagers). */
public class TalentAltarBlock extends Block {
    public TalentAltarBlock(Properties properties) {
        super(properties);
    }
}
