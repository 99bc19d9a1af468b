// Stand-in for Minecraft's Parrot.
package net.minecraft.world.entity.animal.parrot;

import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Parrot extends TamableAnimal {
    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }
    public enum Variant implements StringRepresentable {
        RED_BLUE("red_blue"), BLUE("blue"), GREEN("green"), YELLOW_BLUE("yellow_blue"), GRAY("gray");

        private final String name;

        Variant(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
