/*
 * Draws the beam as two nested copies of one stretched box model, an outer overlay and an inner
 * core. Both spin in opposite directions and shrink and fade over the entity's lifetime. Each
 * frame it rotates the model's Y axis onto the entity's yaw and pitch, then moves and scales the
 * box so it runs from the start point for the synced range. Timing comes from the entity's tick
 * age plus partial tick, measured against the entity's LIFETIME_TICKS.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders full-bright with no texture-based shading of light levels.
 */
public class DeviceVulcanBeamRenderer extends EntityRenderer<DeviceVulcanBeamEntity> {
    public static final ModelLayerLocation MODEL_LAYER_LOCATION = new ModelLayerLocation(
        BarrierSpell.prefix("device_vulcan_beam_model"),
        "main"
    );

    private static final ResourceLocation TEXTURE_CORE = BarrierSpell.prefix("textures/entity/device_vulcan/core.png");
    private static final ResourceLocation TEXTURE_OVERLAY = BarrierSpell.prefix("textures/entity/device_vulcan/overlay.png");
    private static final float VISUAL_LIFETIME = DeviceVulcanBeamEntity.LIFETIME_TICKS;

    private final ModelPart body;

    public DeviceVulcanBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The layer at MODEL_LAYER_LOCATION must be registered with createBodyLayer before this
        // renderer is built, or the "body" part lookup has nothing to bake.
        this.body = context.m_174023_(MODEL_LAYER_LOCATION).m_171324_("body");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The cube is 16×32×16 and centred on its origin. The render pass shifts it by half the
        // range and scales Y by range/2 to stretch it along the beam.
        root.m_171599_("body", CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171481_(-8.0f, -16.0f, -8.0f, 16.0f, 32.0f, 16.0f),
            PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public boolean m_5523_(DeviceVulcanBeamEntity entity, Frustum camera, double x, double y, double z) {
        // Always drawn, regardless of the frustum.
        return true;
    }

    @Override
    public void m_7392_(DeviceVulcanBeamEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The overlay finishes fading at the full lifetime. The core finishes at 80% of it, which
        // is 12.8 ticks. Example: at age 8, consumeProgress is 0.5 and coreFade is 0.625.
        float age = entity.f_19797_ + partialTick;
        float consumeProgress = Mth.m_14036_(age / VISUAL_LIFETIME, 0.0f, 1.0f);
        float coreFade = Mth.m_14036_(age / (VISUAL_LIFETIME * 0.8f), 0.0f, 1.0f);
        float diameter = entity.getDiameter();
        float range = entity.getRange();
        // A zero-length beam is not drawn, which avoids a zero Y scale.
        if (range <= 0.001f) return;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_() - 180.0f));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-entity.m_146909_() - 90.0f));
        // The translation runs before the scale, so it moves half a range in unscaled space. The
        // box spans ±1 block in Y, so scaling by range/2 makes it run from the entity origin out
        // to range. The 1-block width times the diameter gives 0.1875 blocks.
        poseStack.m_252880_(0.0f, range * 0.5f, 0.0f);
        poseStack.m_85841_(diameter, range / 2.0f, diameter);

        VertexConsumer overlayConsumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE_OVERLAY));
        poseStack.m_85836_();
        // The overlay starts 1.125 times as wide as the core and shrinks toward zero as
        // consumeProgress rises. It spins at 5° per tick from a 45° offset, and its alpha falls as
        // 1 − consumeProgress.
        float overlayScale = Mth.m_144920_(1.125f, 0.0f, consumeProgress);
        poseStack.m_85841_(overlayScale, 1.0f, overlayScale);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 5.0f + 45.0f));
        // 15728880 is the packed full-brightness light value, so the beam ignores world lighting.
        this.body.m_104306_(poseStack, overlayConsumer, 15728880, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f - consumeProgress);
        poseStack.m_85849_();

        VertexConsumer coreConsumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE_CORE));
        poseStack.m_85836_();
        // The core shrinks from full width and fades by coreFade. It spins at −12° per tick, the
        // opposite way from the overlay.
        float coreScale = Mth.m_144920_(1.0f, 0.0f, coreFade);
        poseStack.m_85841_(coreScale, 1.0f, coreScale);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(age * -12.0f));
        this.body.m_104306_(poseStack, coreConsumer, 15728880, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f - coreFade);
        poseStack.m_85849_();
        // Pops the outer push from the line transform, leaving the stack as it was before super is
        // called.
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(DeviceVulcanBeamEntity entity) {
        return TEXTURE_CORE;
    }
}
