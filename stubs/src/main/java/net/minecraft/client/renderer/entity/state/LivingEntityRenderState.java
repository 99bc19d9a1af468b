// Stand-in for Minecraft's LivingEntityRenderState: what a frame knows of a living entity while drawing it.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState {
    public float bodyRot;
    public float scale = 1f;
    public float boundingBoxHeight;
}
