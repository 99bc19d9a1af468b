// Stand-in for Minecraft's SlimeRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.SlimeRenderState;
import net.minecraft.world.entity.monster.cubemob.Slime;

public class SlimeRenderer extends LivingEntityRenderer<Slime, SlimeRenderState> {
    @Override
    public SlimeRenderState createRenderState() {
        return new SlimeRenderState();
    }

    @Override
    public void extractRenderState(Slime slime, SlimeRenderState state, float partialTick) {
        super.extractRenderState(slime, state, partialTick);
        // Only size is copied; the game's slime renderer also scales the pose by it, which this
        // stub never does.
        state.size = slime.getSize();
    }
}
