// Stand-in for Minecraft's Rabbit.
package net.minecraft.world.entity.animal.rabbit;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Rabbit extends Animal {
    public Rabbit(EntityType<? extends Rabbit> type, Level level) {
        super(type, level);
    }
    public enum Variant implements StringRepresentable {
        BROWN("brown"), WHITE("white"), BLACK("black"), WHITE_SPLOTCHED("white_splotched"), GOLD("gold"), SALT("salt"), EVIL("evil");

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
