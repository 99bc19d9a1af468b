// Stand-in for Minecraft's EntityRenderDispatcher: renders each living entity of a frame with its renderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.cubemob.Slime;

public class EntityRenderDispatcher {
    private final LivingEntityRenderer<LivingEntity, LivingEntityRenderState> living = new LivingEntityRenderer<>() {
        @Override
        public LivingEntityRenderState createRenderState() {
            return new LivingEntityRenderState();
        }
    };
    private final SlimeRenderer slimes = new SlimeRenderer();
    private final Map<Integer, LivingEntityRenderState> states = new HashMap<>();
    private final Map<Integer, PoseStack> poses = new HashMap<>();
    private final Map<Integer, Integer> modelColors = new HashMap<>();

    /** Renders every living entity but the viewer (the client's own player is not drawn from inside). */
    public void renderAll(List<Entity> entities, Entity viewer, float partialTick) {
        states.clear();
        poses.clear();
        modelColors.clear();
        for (Entity e : entities) {
            if (!(e instanceof LivingEntity le) || (viewer != null && e.getUUID().equals(viewer.getUUID()))) continue;
            PoseStack pose = new PoseStack();
            IntConsumer color = c -> modelColors.put(e.getId(), c);
            LivingEntityRenderState state = le instanceof Slime slime ? slimes.render(slime, pose, partialTick, color)
                    : living.render(le, pose, partialTick, color);
            states.put(e.getId(), state);
            poses.put(e.getId(), pose);
        }
    }

    /** Host side: the render state the last frame filled for the entity id, or null. */
    public LivingEntityRenderState state(int entityId) {
        return states.get(entityId);
    }

    /** Host side: the colour (ARGB) the last frame drew the entity id's model with, or null. */
    public Integer modelColor(int entityId) {
        return modelColors.get(entityId);
    }

    /** Host side: the pose stack the last frame oriented for the entity id, or null. */
    public PoseStack pose(int entityId) {
        return poses.get(entityId);
    }
}
