package yesman.epicfight.client.renderer.patched.layer;
// Stand-in for Epic Fight's PatchedLayer: a layer a patched renderer draws with the entity's joint poses.

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class PatchedLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends EntityModel<E>, R extends RenderLayer<E, M>> {
    /** What the patched renderer calls for each of its layers. */
    public void render(T entityPatch, E entity, R vanillaLayer, PoseStack poseStack, MultiBufferSource buffer, int light,
                       OpenMatrix4f[] poses, float partialTicks) {
        renderLayer(entityPatch, entity, vanillaLayer, poseStack, buffer, light, poses, 0.0F, 0.0F, entity.f_19797_ + partialTicks, partialTicks);
    }

    protected abstract void renderLayer(T entityPatch, E entity, R vanillaLayer, PoseStack poseStack, MultiBufferSource buffer,
                                        int light, OpenMatrix4f[] poses, float limbSwing, float limbSwingAmount,
                                        float ageInTicks, float partialTicks);
}
