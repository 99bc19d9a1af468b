// Stand-in for Minecraft's LivingEntityRenderer: fills a render state from the entity, orients its model and colours it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.IntConsumer;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState> {
    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        state.bodyRot = entity.getYRot();
        state.boundingBoxHeight = entity.getBbHeight();
        state.scale = 1f;
    }

    /** Turns the model to face the body's direction. */
    protected void setupRotations(S state, PoseStack poseStack, float bodyRot, float entityScale) {
        poseStack.rotateDegrees(Axis.YP, 180f - bodyRot);
    }

    /** The colour (ARGB) the model is drawn with: opaque white, the model's own colours. */
    protected int getModelTint(S state) {
        return 0xFFFFFFFF;
    }

    /** One frame's drawing of the entity: a state filled from it, the pose stack oriented for it, and the model's colour. */
    public S render(T entity, PoseStack poseStack, float partialTick, IntConsumer modelColor) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        setupRotations(state, poseStack, state.bodyRot, state.scale);
        modelColor.accept(getModelTint(state));
        return state;
    }
}
