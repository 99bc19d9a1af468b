// Stand-in for Minecraft's MobEffect.
package net.minecraft.world.effect;

public class MobEffect {
    private final boolean beneficial;

    /**
     * Takes a flag in this stub, while Minecraft's constructor takes a category and a colour.
     */
    public MobEffect(boolean beneficial) {
        this.beneficial = beneficial;
    }
}
