/*
 * Draws a chain for every trial lock, from a point CHAIN_TOP_OFFSET above the lock down to the
 * synced tip at the target's mid-height. It differs from the shackle renderer in two ways: it has
 * no active check and no growth progress, so the full length is drawn at once. Endpoints are made
 * relative to a position built from partialTicks and the entity coordinates. The pose is rotated
 * so +Z runs along the chain, and each one-unit segment is drawn as two crossed quads with the
 * same texture, light and normal settings.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EsotericTrialLockRenderer extends EntityRenderer<EsotericTrialLockEntity> {
    /**
     * The same texture path as the shackle renderer.
     */
    private static final ResourceLocation CHAIN = BarrierSpell.prefix("textures/entity/esoteric_shackle_chain.png");
    /**
     * Used for every vertex instead of the packedLight argument, so the surrounding light is
     * ignored.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public EsotericTrialLockRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public boolean m_5523_(EsotericTrialLockEntity entity, Frustum frustum, double x, double y, double z) {
        // Returns true regardless of frustum, since the chain runs from above the lock to a tip
        // that may lie elsewhere.
        return true;
    }

    @Override
    public void m_7392_(EsotericTrialLockEntity entity, float yaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Vec3 entityPos = new Vec3(
                Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_())
        );
        // Both endpoints are shifted into the frame of the pose stack passed in.
        Vec3 start = entity.getChainTopPosition().m_82546_(entityPos);
        Vec3 end = entity.getTipPosition().m_82546_(entityPos);
        renderChainBetween(start, end, poseStack, buffer);
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static void renderChainBetween(Vec3 start, Vec3 end, PoseStack poseStack, MultiBufferSource buffer) {
        // Popped on both exits, so the stack is left as it was found.
        poseStack.m_85836_();
        poseStack.m_85837_(start.f_82479_, start.f_82480_, start.f_82481_);
        Vec3 delta = end.m_82546_(start);
        float length = (float) delta.m_82553_();
        // A near-zero length has no direction to rotate toward, so nothing is drawn.
        if (length < 1.0E-4F) {
            poseStack.m_85849_();
            return;
        }

        Vec3 dir = delta.m_82541_();
        Quaternionf rotation = new Quaternionf()
                .rotationTo(
                        new Vector3f(0.0F, 0.0F, 1.0F),
                        new Vector3f((float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_)
                );
        poseStack.m_252781_(rotation);

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(CHAIN));
        PoseStack.Pose pose = poseStack.m_85850_();
        // The whole length is drawn; for length 2.2 the segments are 0–1, 1–2 and 2–2.2.
        for (float z = 0.0F; z < length; z += 1.0F) {
            float znext = Math.min(length, z + 1.0F);
            float textureV1 = 0.03125F;
            // The last 0.2-unit segment maps V to 0.03125 + 0.2 × 0.9375 = 0.21875, so the texture
            // is cut rather than stretched.
            float textureV2 = textureV1 + (znext - z) * 0.9375F;
            Vec3 from = new Vec3(0.0D, 0.0D, z);
            Vec3 to = new Vec3(0.0D, 0.0D, znext);
            // Perpendicular quads in the XZ and YZ planes keep the chain visible from any angle.
            drawQuad(from, to, 1.0F, 0.0F, pose, consumer, textureV1, textureV2);
            drawQuad(from, to, 0.0F, 1.0F, pose, consumer, textureV1, textureV2);
        }
        poseStack.m_85849_();
    }

    /**
     * Zero scale on one axis flattens the quad into a plane through the Z axis. U is inset from
     * 0.0625 to 0.9375.
     */
    private static void drawQuad(Vec3 from, Vec3 to, float xScale, float yScale,
                                 PoseStack.Pose pose, VertexConsumer consumer,
                                 float vMin, float vMax) {
        float halfX = xScale * 0.5F;
        float halfY = yScale * 0.5F;
        vertex(consumer, pose, (float) from.f_82479_ - halfX, (float) from.f_82480_ - halfY, (float) from.f_82481_, 0.0625F, vMin);
        vertex(consumer, pose, (float) from.f_82479_ + halfX, (float) from.f_82480_ + halfY, (float) from.f_82481_, 0.9375F, vMin);
        vertex(consumer, pose, (float) to.f_82479_ + halfX, (float) to.f_82480_ + halfY, (float) to.f_82481_, 0.9375F, vMax);
        vertex(consumer, pose, (float) to.f_82479_ - halfX, (float) to.f_82480_ - halfY, (float) to.f_82481_, 0.0625F, vMax);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        // Attributes are written in order, position, color, UV, overlay, light and normal, before
        // m_5752_ ends the vertex.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normalMatrix, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EsotericTrialLockEntity entity) {
        return CHAIN;
    }
}
