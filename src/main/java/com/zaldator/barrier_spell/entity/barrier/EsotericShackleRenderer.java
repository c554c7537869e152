/*
 * Draws an active shackle as a textured chain from its circle position to its tip, growing to full
 * length over its first three ticks of active age. Both endpoints are made relative to a position
 * built from partialTicks and the entity's coordinates. The pose is then rotated so local +Z runs
 * along the chain. The visible length is cut into one-unit segments, and each segment is drawn as
 * two crossed quads whose vertices are white, fixed-bright and share one upward normal.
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

public class EsotericShackleRenderer extends EntityRenderer<EsotericShackleEntity> {
    /**
     * The trial lock renderer uses the same texture path, so both chains look alike.
     */
    private static final ResourceLocation CHAIN = BarrierSpell.prefix("textures/entity/esoteric_shackle_chain.png");
    /**
     * Given to every vertex in place of the packedLight the render call receives, so the chain's
     * brightness does not follow the light around it.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public EsotericShackleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public boolean m_5523_(EsotericShackleEntity entity, Frustum frustum, double x, double y, double z) {
        // Returns true for every frustum and position, so the frustum is never consulted; the
        // chain's endpoints may lie away from the entity itself.
        return true;
    }

    @Override
    public void m_7392_(EsotericShackleEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // An inactive shackle draws nothing, and the super call below is skipped as well.
        if (!entity.isActive()) {
            return;
        }

        Vec3 entityPos = new Vec3(
                Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_())
        );
        // Subtracting the entity position expresses both endpoints in the same frame as the pose
        // stack passed in.
        Vec3 start = entity.getCirclePosition().m_82546_(entityPos);
        Vec3 end = entity.getTipPosition().m_82546_(entityPos);
        // The chain extends over three ticks, for example active age 1 with partialTicks 0.5 gives
        // 1.5 / 3 = 0.5, so half the chain shows. From age 3 on the clamp holds progress at 1, and
        // a negative value is held at 0.
        float progress = Mth.m_14036_((entity.getActiveAge() + partialTicks) / 3.0F, 0.0F, 1.0F);
        renderChainBetween(start, end, poseStack, buffer, progress);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static void renderChainBetween(Vec3 start, Vec3 end, PoseStack poseStack,
                                           MultiBufferSource buffer, float progress) {
        // Every exit from this method pops the entry pushed here, keeping the caller's pose stack
        // balanced.
        poseStack.m_85836_();
        poseStack.m_85837_(start.f_82479_, start.f_82480_, start.f_82481_);

        Vec3 delta = end.m_82546_(start);
        float length = (float) delta.m_82553_();
        // A chain shorter than 1.0E-4 has no usable direction to rotate toward, so it is skipped
        // after popping.
        if (length < 1.0E-4F) {
            poseStack.m_85849_();
            return;
        }

        Vec3 dir = delta.m_82541_();
        // Rotates local +Z onto the chain direction, so segments below only need z offsets.
        Quaternionf rotation = new Quaternionf()
                .rotationTo(
                        new Vector3f(0.0F, 0.0F, 1.0F),
                        new Vector3f((float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_)
                );
        poseStack.m_252781_(rotation);

        float visibleLength = length * progress;
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(CHAIN));
        PoseStack.Pose pose = poseStack.m_85850_();

        // Each pass covers at most one unit. For visibleLength 2.5 the segments are 0–1, 1–2 and
        // 2–2.5.
        for (float z = 0.0F; z < visibleLength; z += 1.0F) {
            float znext = Math.min(visibleLength, z + 1.0F);
            float textureV1 = 0.03125F;
            // A full segment maps V from 0.03125 to 0.96875. A shorter last segment scales the
            // range, so 0.5 units ends at 0.03125 + 0.5 × 0.9375 = 0.5 and the texture is cut
            // rather than stretched.
            float textureV2 = textureV1 + (znext - z) * 0.9375F;
            Vec3 from = new Vec3(0.0, 0.0, z);
            Vec3 to = new Vec3(0.0, 0.0, znext);
            // The first quad spans X and the second spans Y, giving two perpendicular planes
            // through the chain axis so it stays visible from any side.
            drawQuad(from, to, 1.0F, 0.0F, pose, consumer, textureV1, textureV2);
            drawQuad(from, to, 0.0F, 1.0F, pose, consumer, textureV1, textureV2);
        }

        poseStack.m_85849_();
    }

    /**
     * With one scale at zero, the four corners lie in a plane containing the Z axis. U runs from
     * 0.0625 to 0.9375 across the quad's width, and V runs from vMin at `from` to vMax at `to`.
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
        Matrix4f positionMatrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        // Each vertex gets position, white color, UV, overlay, FULL_BRIGHT light and normal, then
        // m_5752_ closes it.
        consumer.m_252986_(positionMatrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normalMatrix, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EsotericShackleEntity entity) {
        return CHAIN;
    }
}
