/*
 * Renders ImpactRingEntity as a textured square just above the ground, sized by the entity's
 * interpolated radius and tinted COLOR, with alpha falling as the entity's progress rises.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the shockwave as a flat ring texture on the ground that grows to the maximum radius and
 * fades as it does.
 */
public class ImpactRingRenderer extends EntityRenderer<ImpactRingEntity> {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/impact_ring.png");
    // The shockwave particles' pale blue (0.804, 0.949, 1.0).
    private static final int COLOR = 0xCDF2FF;

    public ImpactRingRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(ImpactRingEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float radius = entity.getCurrentRadius(partialTicks);
        // Skips the draw while the radius is still about zero, as at the very start, but the base
        // rendering still runs.
        if (radius > 0.001f) {
            poseStack.m_85836_();
            // Lifted slightly so the ring does not fight with the ground it lies on.
            poseStack.m_252880_(0.0f, 0.05f, 0.0f);
            // The 90 degree turn lays the square flat on the ground.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0f));
            // The radius is passed as the square's half size. Alpha is 1 - progress: at progress
            // 0.25 the ring draws at 0.75, and at progress 1 it is invisible.
            BarrierRenderer.square(poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), radius, COLOR, 1.0f - entity.getProgress(partialTicks));
            poseStack.m_85849_();
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ImpactRingEntity entity) {
        return TEXTURE;
    }
}
