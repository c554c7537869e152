package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the barrier as a translucent sphere of its radius in its colour, centred on the entity
 * like getBarrierBounds. The vertex and square helpers below are shared by the other flat
 * renderers of this package.
 */
public class BarrierRenderer extends EntityRenderer<BarrierEntity> {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/barrier.png");
    static final int FULL_BRIGHT = 0xF000F0;

    public BarrierRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(BarrierEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (!entity.isRenderVisible()) return;
        float radius = entity.getRadius();
        // Fades out over the last 20 ticks of the synced duration. The simplified mode halves the
        // number of bands.
        float alpha = 0.3f * Mth.m_14036_(entity.getDuration() / 20.0f, 0.0f, 1.0f);
        int bands = entity.isSimplified() ? 6 : 12;
        int sides = bands * 2;
        float scroll = (entity.f_19797_ + partialTicks) * 0.005f;
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        for (int i = 0; i < bands; i++) {
            float t0 = (float) Math.PI * i / bands;
            float t1 = (float) Math.PI * (i + 1) / bands;
            for (int j = 0; j < sides; j++) {
                float p0 = (float) Math.PI * 2.0f * j / sides;
                float p1 = (float) Math.PI * 2.0f * (j + 1) / sides;
                float u0 = (float) j / sides + scroll;
                float u1 = (float) (j + 1) / sides + scroll;
                corner(consumer, pose, radius, t0, p0, u0, (float) i / bands, entity.getColor(), alpha);
                corner(consumer, pose, radius, t1, p0, u0, (float) (i + 1) / bands, entity.getColor(), alpha);
                corner(consumer, pose, radius, t1, p1, u1, (float) (i + 1) / bands, entity.getColor(), alpha);
                corner(consumer, pose, radius, t0, p1, u1, (float) i / bands, entity.getColor(), alpha);
            }
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static void corner(VertexConsumer consumer, PoseStack.Pose pose, float radius, float theta, float phi, float u, float v, int rgb, float alpha) {
        float ring = Mth.m_14031_(theta) * radius;
        vertex(consumer, pose, ring * Mth.m_14089_(phi), Mth.m_14089_(theta) * radius, ring * Mth.m_14031_(phi), u, v, rgb, alpha);
    }

    /**
     * One full-bright vertex tinted by a 0xRRGGBB colour; the normal is fixed at +Y.
     */
    static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int rgb, float alpha) {
        consumer.m_252986_(pose.m_252922_(), x, y, z)
                .m_85950_(((rgb >> 16) & 0xFF) / 255.0f, ((rgb >> 8) & 0xFF) / 255.0f, (rgb & 0xFF) / 255.0f, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(pose.m_252943_(), 0.0f, 1.0f, 0.0f)
                .m_5752_();
    }

    /**
     * A square 2 × half wide in the local XY plane, centred on the origin, carrying the whole
     * texture. The translucent entity type does not cull, so it shows from both sides.
     */
    static void square(PoseStack poseStack, VertexConsumer consumer, float half, int rgb, float alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        vertex(consumer, pose, -half, -half, 0.0f, 0.0f, 1.0f, rgb, alpha);
        vertex(consumer, pose, half, -half, 0.0f, 1.0f, 1.0f, rgb, alpha);
        vertex(consumer, pose, half, half, 0.0f, 1.0f, 0.0f, rgb, alpha);
        vertex(consumer, pose, -half, half, 0.0f, 0.0f, 0.0f, rgb, alpha);
    }

    @Override
    public ResourceLocation m_5478_(BarrierEntity entity) {
        return TEXTURE;
    }
}
