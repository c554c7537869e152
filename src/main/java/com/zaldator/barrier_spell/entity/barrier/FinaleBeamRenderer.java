/*
 * Draws the beam as two nested open cylinders textured with the beacon beam texture and tinted
 * yellow. The inner cylinder is opaque and the outer one is faint and translucent. Height grows to
 * HEIGHT_BLOCKS over RISE_TICKS, then the radius shrinks to zero over SHRINK_TICKS, both timed
 * from the entity's synced active-tick count. Nothing is drawn while the delay is still counting
 * down.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class FinaleBeamRenderer extends EntityRenderer<FinaleBeamEntity> {
    public static final ModelLayerLocation MODEL_LAYER_LOCATION =
            new ModelLayerLocation(BarrierSpell.prefix("finale_beam_model"), "main");

    /**
     * Each cylinder is built from this many flat side quads.
     */
    private static final int SIDES = 32;

    public FinaleBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public static LayerDefinition createBodyLayer() {
        // The mesh is empty because the renderer builds its geometry directly and reads no model
        // parts.
        return LayerDefinition.m_171565_(new MeshDefinition(), 16, 16);
    }

    @Override
    public boolean m_5523_(FinaleBeamEntity beam, Frustum frustum, double camX, double camY, double camZ) {
        // Returning true for every frustum keeps the beam drawn even when the entity's own
        // position is off screen.
        return true;
    }

    @Override
    public void m_7392_(FinaleBeamEntity beam, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (beam.getDelay() > 0) return;

        // At age 1, rise is 0.5, giving a height of 32, and shrink clamps to 0. At age 17, shrink
        // is 15/30, so the radius is halved. At age 32 the radius reaches 0 and drawing stops.
        float age = beam.getActiveTicks() + partialTicks;
        float riseProgress = Mth.m_14036_(age / (float) FinaleBeamEntity.RISE_TICKS, 0.0f, 1.0f);
        float shrinkProgress = Mth.m_14036_((age - FinaleBeamEntity.RISE_TICKS) / (float) FinaleBeamEntity.SHRINK_TICKS, 0.0f, 1.0f);

        float radius = beam.getRadius() * (1.0f - shrinkProgress);
        float height = FinaleBeamEntity.HEIGHT_BLOCKS * riseProgress;

        // Near-zero sizes are skipped so that no degenerate quads are emitted.
        if (radius <= 0.001f || height <= 0.001f) return;

        poseStack.m_85836_();

        // テクスチャを時間経過でスクロールさせる
        float texScroll = -Mth.m_14187_((beam.f_19797_ + partialTicks) * 0.02f);

        VertexConsumer solid = buffer.m_6299_(RenderType.m_110460_(BeaconRenderer.f_112102_, false));
        // The opaque core uses 80% of the radius, and the translucent shell uses the full radius
        // at alpha 0.28, so the core shows through a glow.
        drawCylinder(poseStack, solid, radius * 0.8f, height, 1.0f, texScroll);

        VertexConsumer translucent = buffer.m_6299_(RenderType.m_110460_(BeaconRenderer.f_112102_, true));
        drawCylinder(poseStack, translucent, radius, height, 0.28f, texScroll);

        poseStack.m_85849_();

        super.m_7392_(beam, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static void drawCylinder(PoseStack poseStack, VertexConsumer consumer, float radius, float height, float alpha, float texScroll) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f positionMatrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();

        for (int i = 0; i < SIDES; i++) {
            // Neighbouring sides share angles, so the last side's a1 equals 2π and closes the
            // ring.
            float a0 = (float) Math.PI * 2.0f * i / SIDES;
            float a1 = (float) Math.PI * 2.0f * (i + 1) / SIDES;

            float x0 = Mth.m_14089_(a0) * radius;
            float z0 = Mth.m_14031_(a0) * radius;
            float x1 = Mth.m_14089_(a1) * radius;
            float z1 = Mth.m_14031_(a1) * radius;

            // U runs from 0 to 1 once around the circumference.
            float u0 = (float) i / SIDES;
            float u1 = (float) (i + 1) / SIDES;

            // Each quad goes bottom, top, top, bottom. V spans the height, so the texture repeats
            // once per block of height.
            vertex(consumer, positionMatrix, normalMatrix, x0, 0, z0, u0, texScroll, alpha, a0);
            vertex(consumer, positionMatrix, normalMatrix, x0, height, z0, u0, texScroll + height, alpha, a0);
            vertex(consumer, positionMatrix, normalMatrix, x1, height, z1, u1, texScroll + height, alpha, a1);
            vertex(consumer, positionMatrix, normalMatrix, x1, 0, z1, u1, texScroll, alpha, a1);
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f positionMatrix, Matrix3f normalMatrix, float x, float y, float z, float u, float v, float alpha, float angle) {
        // The colour is fixed yellow with the given alpha. The light value is constant, and the
        // normal points radially outward at the vertex's angle.
        consumer.m_252986_(positionMatrix, x, y, z)
                .m_85950_(1.0f, 0.9f, 0.0f, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0x00F000F0)
                .m_252939_(normalMatrix, Mth.m_14089_(angle), 0.0f, Mth.m_14031_(angle))
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(FinaleBeamEntity beam) {
        // This is the same texture that both cylinders are drawn with.
        return BeaconRenderer.f_112102_;
    }
}
