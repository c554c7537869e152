/*
 * Draws flying slash entities as one flat, double-sided textured square, and offers static helpers
 * that other renderers reuse. The per-entity render finds a facing from the entity's motion and
 * passes it to renderEnderSlashQuad; renderFlameStrikeQuad is the other orientation. Each helper
 * builds unit axes perpendicular to the facing and hands them to renderQuad, which sends eight
 * vertices through vertex. The texture cycles through the constructor's array by the entity's age.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.redspace.ironsspellbooks.render.RenderHelper;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public abstract class FlyingSlashRenderer<T extends AbstractFlyingSlashEntity> extends EntityRenderer<T> {
    /**
     * Animation frames, chosen by age modulo the array length: with four frames, age 6 shows index
     * 2.
     */
    private final ResourceLocation[] textures;

    protected FlyingSlashRenderer(EntityRendererProvider.Context context, ResourceLocation[] textures, boolean vertical) {
        super(context);
        this.textures = textures;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Waiting entities draw nothing, and the base renderer is not reached either.
        if (entity.isWaiting()) {
            return;
        }
        poseStack.m_85836_();
        float scale = entity.getSlashWidth();
        VertexConsumer consumer = buffers.m_6299_(RenderHelper.CustomerRenderType.m_234338_(m_5478_(entity)));
        Vec3 direction = entity.m_20184_();
        // Below a squared length of 0.0001 the motion is too short to normalize reliably, so pitch
        // and yaw give the facing instead.
        if (direction.m_82556_() < 0.0001D) {
            direction = Vec3.m_82498_(entity.m_146909_(), entity.m_146908_());
        }
        // Drawn at alpha 245, centred on the pose stack's origin.
        renderEnderSlashQuad(poseStack, consumer, direction, scale, 245);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    public static void renderEnderSlashQuad(PoseStack poseStack, VertexConsumer consumer, Vec3 direction, float size, int alpha) {
        Vec3 forward = direction.m_82556_() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.m_82541_();
        Vec3 referenceUp = new Vec3(0.0D, 1.0D, 0.0D);
        // A facing almost parallel to +Y would make the cross product with up vanish, so +X
        // becomes the reference instead.
        if (forward.m_82526_(referenceUp) > 0.999D) {
            referenceUp = new Vec3(1.0D, 0.0D, 0.0D);
        }

        // For facing (0,0,1): suppliedUp = (0,1,0)×(0,0,1) = (1,0,0) and slashUp = (0,0,1)×(1,0,0)
        // = (0,1,0), so the square stands upright along the path.
        Vec3 suppliedUp = referenceUp.m_82537_(forward).m_82541_();
        Vec3 slashUp = forward.m_82537_(suppliedUp).m_82541_();
        // These UVs put u = 0 on the leading end and v = 0 on the up side.
        renderQuad(poseStack, consumer, forward, slashUp, size, alpha, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
    }

    public static void renderFlameStrikeQuad(PoseStack poseStack, VertexConsumer consumer, Vec3 direction, float size, boolean vertical, boolean mirror, int alpha) {
        Vec3 forward = direction.m_82556_() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.m_82541_();
        Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
        if (forward.m_82526_(worldUp) > 0.999D) {
            worldUp = new Vec3(1.0D, 0.0D, 0.0D);
        }

        // For facing (0,0,1), side = (0,0,1)×(0,1,0) = (-1,0,0), so with vertical false the square
        // lies flat in the x–z plane.
        Vec3 side = forward.m_82537_(worldUp);
        // Subtracting each axis's projection on the earlier ones, then normalizing, leaves
        // mutually perpendicular unit axes even when the facing tilts up or down.
        worldUp = worldUp.m_82546_(project(forward, worldUp)).m_82541_();
        side = side.m_82546_(project(forward, side)).m_82546_(project(worldUp, side)).m_82541_();
        Vec3 secondAxis = vertical ? worldUp : side;
        // mirror swaps the v coordinates, flipping the texture across the second axis.
        float topV = mirror ? 1.0F : 0.0F;
        float bottomV = mirror ? 0.0F : 1.0F;
        renderQuad(poseStack, consumer, forward, secondAxis, size, alpha, 1.0F, topV, 1.0F, bottomV, 0.0F, bottomV, 0.0F, topV);
    }

    private static Vec3 project(Vec3 axis, Vec3 value) {
        // Dividing by the squared length means axis need not be unit length.
        return axis.m_82490_(value.m_82526_(axis) / axis.m_82556_());
    }

    private static void renderQuad(PoseStack poseStack, VertexConsumer consumer, Vec3 firstAxis, Vec3 secondAxis, float size, int alpha,
            float u0, float v0Uv, float u1, float v1Uv, float u2, float v2Uv, float u3, float v3Uv) {
        // Corners sit at ±half on each axis; size 2 gives a 2 by 2 square centred on the origin.
        float half = size * 0.5F;
        Vec3 v0 = firstAxis.m_82490_(-half).m_82549_(secondAxis.m_82490_(-half));
        Vec3 v1 = firstAxis.m_82490_(-half).m_82549_(secondAxis.m_82490_(half));
        Vec3 v2 = firstAxis.m_82490_(half).m_82549_(secondAxis.m_82490_(half));
        Vec3 v3 = firstAxis.m_82490_(half).m_82549_(secondAxis.m_82490_(-half));
        Vec3 normal = firstAxis.m_82537_(secondAxis).m_82541_();
        PoseStack.Pose pose = poseStack.m_85850_();
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, v0, u0, v0Uv, normal, alpha);
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, v1, u1, v1Uv, normal, alpha);
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, v2, u2, v2Uv, normal, alpha);
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, v3, u3, v3Uv, normal, alpha);
        // The corners are sent again in reverse order with the flipped normal, giving a back face
        // so the square shows from either side.
        Vec3 reverseNormal = normal.m_82490_(-1.0D);
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, v3, u3, v3Uv, reverseNormal, alpha);
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, v2, u2, v2Uv, reverseNormal, alpha);
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, v1, u1, v1Uv, reverseNormal, alpha);
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, v0, u0, v0Uv, reverseNormal, alpha);
    }

    private static void vertex(Matrix4f pose, Matrix3f normal, VertexConsumer consumer,
            Vec3 position, float u, float v, Vec3 faceNormal, int alpha) {
        // Each vertex is white with the given alpha and uses a fixed packed light value in place
        // of the render call's packedLight.
        consumer.m_252986_(pose, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, (float) faceNormal.f_82479_, (float) faceNormal.f_82480_, (float) faceNormal.f_82481_)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return textures[entity.f_19797_ % textures.length];
    }
}
