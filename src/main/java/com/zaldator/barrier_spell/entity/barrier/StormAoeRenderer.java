/*
 * Draws StormAoeEntity as a textured square of its radius just above the ground. The square spins
 * 6 degrees per tick and is tinted COLOR, and its alpha is tied to the remaining duration.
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
import net.minecraft.util.Mth;

/**
 * Draws the storm as a flat swirl of its radius on the ground, in the green of its particles,
 * turning over time and fading out over its last 20 ticks.
 */
public class StormAoeRenderer extends EntityRenderer<StormAoeEntity> {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/storm_aoe.png");
    // The particles' green (0, 1, 0.5).
    private static final int COLOR = 0x00FF80;

    public StormAoeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(StormAoeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Lifted slightly above the ground plane, as the impact ring is.
        poseStack.m_252880_(0.0f, 0.05f, 0.0f);
        // The spin comes before the 90 degree turn that lays the square flat, so it turns the flat
        // square about the vertical; one full turn takes 60 ticks.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTicks) * 6.0f));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0f));
        // Alpha is 0.6 while 20 or more ticks of duration remain, then drops linearly: 10 ticks
        // left gives 0.3, and 0 gives 0.
        float alpha = 0.6f * Mth.m_14036_(entity.getDuration() / 20.0f, 0.0f, 1.0f);
        BarrierRenderer.square(poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), entity.getRadius(), COLOR, alpha);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(StormAoeEntity entity) {
        return TEXTURE;
    }
}
