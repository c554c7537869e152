/*
 * Draws LaserMagicEntity as a beam from the entity position along its facing, as long as getRange,
 * using the shared beam part. Age in ticks drives both the spin and a fade that narrows the width
 * and lowers the alpha together. The renderer opts out of frustum culling because the beam reaches
 * well past the entity itself.
 */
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
 * Draws the laser from the start point along the entity's facing, range long, as a thin beam
 * that narrows and fades over LIFETIME_TICKS.
 */
public class LaserMagicRenderer extends EntityRenderer<LaserMagicEntity> {
    public static final ModelLayerLocation MODEL_LAYER_LOCATION =
            new ModelLayerLocation(BarrierSpell.prefix("laser_magic_model"), "main");

    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/laser_magic.png");
    private static final float WIDTH = 0.3f;

    private final ModelPart body;

    public LaserMagicRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.body = context.m_174023_(MODEL_LAYER_LOCATION).m_171324_("body");
    }

    public static LayerDefinition createBodyLayer() {
        return AbstractDeviceShrinkingBeamRenderer.createBodyLayer();
    }

    @Override
    public boolean m_5523_(LaserMagicEntity entity, Frustum frustum, double x, double y, double z) {
        // Always true, so the laser stays drawn even when its start point is off screen but the
        // beam crosses the view.
        return true;
    }

    @Override
    public void m_7392_(LaserMagicEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        // A linear fade clamped to 0..1. At half of LIFETIME_TICKS, fade is 0.5, which gives width
        // 0.15 and alpha 0.5. Past the lifetime, both reach 0.
        float fade = 1.0f - Mth.m_14036_(age / LaserMagicEntity.LIFETIME_TICKS, 0.0f, 1.0f);
        // A zero range would give a zero-length beam, so the drawing is skipped; the base
        // rendering still runs.
        if (entity.getRange() > 0.001f) {
            // The constructor turned the entity to face the end point.
            Vec3 direction = Vec3.m_82498_(entity.m_146909_(), entity.m_146908_());
            // The spin value grows by 10 per tick of age.
            AbstractDeviceShrinkingBeamRenderer.drawBeam(this.body, poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), direction, entity.getRange(), WIDTH * fade, age * 10.0f, fade);
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(LaserMagicEntity entity) {
        return TEXTURE;
    }
}
