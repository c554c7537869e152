/*
 * Draws the magic blade slash as a flat square along the entity's facing, using
 * FlyingSlashRenderer's flame strike layout at full opacity, and plays four frames once by age.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.redspace.ironsspellbooks.render.RenderHelper;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * 魔法斩击渲染器。
 */
public class MagicBladeSlashRenderer extends EntityRenderer<MagicBladeSlashEntity> {
    /**
     * Frames in play order; the last one is held once age passes 3.
     */
    private static final ResourceLocation[] TEXTURES = {
            BarrierSpell.prefix("textures/entity/magic_blade_slash/slash_1.png"),
            BarrierSpell.prefix("textures/entity/magic_blade_slash/slash_2.png"),
            BarrierSpell.prefix("textures/entity/magic_blade_slash/slash_3.png"),
            BarrierSpell.prefix("textures/entity/magic_blade_slash/slash_4.png")
    };

    public MagicBladeSlashRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(MagicBladeSlashEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        VertexConsumer consumer = buffers.m_6299_(RenderHelper.CustomerRenderType.m_234338_(m_5478_(entity)));
        // The facing comes from the entity's own pitch and yaw, not from motion.
        Vec3 direction = Vec3.m_82498_(entity.m_146909_(), entity.m_146908_());
        // vertical false lays the square across the facing and a sideways axis, with the synced
        // visual size as its side length.
        FlyingSlashRenderer.renderFlameStrikeQuad(poseStack, consumer, direction, entity.getVisualSize(), false, false, 255);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(MagicBladeSlashEntity entity) {
        // Age 0 shows slash_1, age 2 slash_3, and age 4 or later slash_4, which the four-tick
        // lifetime reaches before removal.
        return TEXTURES[Math.min(TEXTURES.length - 1, entity.f_19797_)];
    }
}
