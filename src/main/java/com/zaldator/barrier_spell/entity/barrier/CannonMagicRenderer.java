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

/**
 * Draws the cannon blast along its synced direction, range long and diameter wide: a solid core at
 * 60% width inside a translucent shell, both narrowing and fading over LIFETIME_TICKS.
 */
public class CannonMagicRenderer extends EntityRenderer<CannonMagicEntity> {
    public static final ModelLayerLocation MODEL_LAYER_LOCATION =
            new ModelLayerLocation(BarrierSpell.prefix("cannon_magic_model"), "main");

    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/cannon_magic.png");

    private final ModelPart body;

    public CannonMagicRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.body = context.m_174023_(MODEL_LAYER_LOCATION).m_171324_("body");
    }

    public static LayerDefinition createBodyLayer() {
        return AbstractDeviceShrinkingBeamRenderer.createBodyLayer();
    }

    @Override
    public boolean m_5523_(CannonMagicEntity entity, Frustum frustum, double x, double y, double z) {
        return true;
    }

    @Override
    public void m_7392_(CannonMagicEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        float progress = Mth.m_14036_(age / CannonMagicEntity.LIFETIME_TICKS, 0.0f, 1.0f);
        if (entity.getRange() > 0.001f) {
            float width = entity.getDiameter() * (1.0f - progress * progress);
            AbstractDeviceShrinkingBeamRenderer.drawBeam(this.body, poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), entity.getBeamDirection(), entity.getRange(), width, age * 4.0f, 0.4f * (1.0f - progress));
            AbstractDeviceShrinkingBeamRenderer.drawBeam(this.body, poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), entity.getBeamDirection(), entity.getRange(), width * 0.6f, age * -8.0f, 1.0f - progress);
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(CannonMagicEntity entity) {
        return TEXTURE;
    }
}
