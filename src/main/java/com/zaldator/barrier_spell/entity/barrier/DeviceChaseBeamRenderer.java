package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the chase beam from start to end like the shrinking beams: an overlay around a core,
 * narrowing and fading over LIFETIME_TICKS.
 */
public class DeviceChaseBeamRenderer extends EntityRenderer<DeviceChaseBeamEntity> {
    public static final ModelLayerLocation MODEL_LAYER_LOCATION =
            new ModelLayerLocation(BarrierSpell.prefix("device_chase_beam_model"), "main");

    private static final ResourceLocation TEXTURE_CORE = BarrierSpell.prefix("textures/entity/device_chase/core.png");
    private static final ResourceLocation TEXTURE_OVERLAY = BarrierSpell.prefix("textures/entity/device_chase/overlay.png");

    private final ModelPart body;

    public DeviceChaseBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.body = context.m_174023_(MODEL_LAYER_LOCATION).m_171324_("body");
    }

    public static LayerDefinition createBodyLayer() {
        return AbstractDeviceShrinkingBeamRenderer.createBodyLayer();
    }

    @Override
    public boolean m_5523_(DeviceChaseBeamEntity entity, Frustum frustum, double x, double y, double z) {
        return true;
    }

    @Override
    public void m_7392_(DeviceChaseBeamEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        float progress = Mth.m_14036_(age / DeviceChaseBeamEntity.LIFETIME_TICKS, 0.0f, 1.0f);
        if (entity.getRange() > 0.001f) {
            Vec3 direction = entity.getEnd().m_82546_(entity.getStart());
            float width = entity.getDiameter() * (1.0f - progress);
            AbstractDeviceShrinkingBeamRenderer.drawBeam(this.body, poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE_OVERLAY)), direction, entity.getRange(), width * 1.5f, age * 5.0f, 1.0f - progress);
            AbstractDeviceShrinkingBeamRenderer.drawBeam(this.body, poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE_CORE)), direction, entity.getRange(), width, age * -12.0f, 1.0f - progress);
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(DeviceChaseBeamEntity entity) {
        return TEXTURE_CORE;
    }
}
