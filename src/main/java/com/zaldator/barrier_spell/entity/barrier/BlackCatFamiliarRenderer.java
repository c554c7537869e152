package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the familiar as a camera-facing cat sprite filling its 0.7-block height, bobbing gently
 * and fading out over its last 10 ticks.
 */
public class BlackCatFamiliarRenderer extends EntityRenderer<BlackCatFamiliarEntity> {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/black_cat_familiar.png");

    public BlackCatFamiliarRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(BlackCatFamiliarEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float half = entity.m_20206_() * 0.5f;
        poseStack.m_85836_();
        poseStack.m_252880_(0.0f, half + Mth.m_14031_((entity.f_19797_ + partialTicks) * 0.1f) * 0.05f, 0.0f);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        float alpha = Mth.m_14036_(entity.getDuration() / 10.0f, 0.0f, 1.0f);
        BarrierRenderer.square(poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), half, 0xFFFFFF, alpha);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(BlackCatFamiliarEntity entity) {
        return TEXTURE;
    }
}
