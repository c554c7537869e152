package com.zaldator.barrier_spell.entity.barrier;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Draws a shrinking beam from start to end as a spinning overlay around a core, both narrowing
 * and fading to nothing over the entity's lifetime. drawBeam is shared by the other beam
 * renderers of this package.
 */
public abstract class AbstractDeviceShrinkingBeamRenderer<T extends AbstractDeviceShrinkingBeamEntity> extends EntityRenderer<T> {
    private final ModelPart body;
    private final ResourceLocation core;
    private final ResourceLocation overlay;

    protected AbstractDeviceShrinkingBeamRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer, ResourceLocation core, ResourceLocation overlay) {
        super(context);
        this.body = context.m_174023_(layer).m_171324_("body");
        this.core = core;
        this.overlay = overlay;
    }

    /**
     * A 16×32×16 cube centred on its origin, one block wide and two long; drawBeam stretches it.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171481_(-8.0f, -16.0f, -8.0f, 16.0f, 32.0f, 16.0f),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public boolean m_5523_(T entity, Frustum frustum, double x, double y, double z) {
        // The far end may be in view while the start is not.
        return true;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        float progress = Mth.m_14036_(age / entity.getLifetimeTicks(), 0.0f, 1.0f);
        if (entity.getRange() > 0.001f) {
            Vec3 direction = entity.getEnd().m_82546_(entity.getStart());
            float width = entity.getDiameter() * (1.0f - progress);
            drawBeam(this.body, poseStack, buffer.m_6299_(RenderType.m_110473_(this.overlay)), direction, entity.getRange(), width * 1.125f, age * 5.0f, 1.0f - progress);
            drawBeam(this.body, poseStack, buffer.m_6299_(RenderType.m_110473_(this.core)), direction, entity.getRange(), width, age * -12.0f, 1.0f - progress);
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Draws the body cube from the origin along direction (non-zero), length blocks long and width
     * blocks wide, spun by spin degrees about the beam, at full brightness.
     */
    static void drawBeam(ModelPart body, PoseStack poseStack, VertexConsumer consumer, Vec3 direction, float length, float width, float spin, float alpha) {
        Vec3 dir = direction.m_82541_();
        poseStack.m_85836_();
        poseStack.m_252781_(new Quaternionf().rotationTo(0.0f, 1.0f, 0.0f, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_));
        poseStack.m_252880_(0.0f, length * 0.5f, 0.0f);
        // The cube is two blocks long, so half the length stretches it to the whole beam.
        poseStack.m_85841_(width, length * 0.5f, width);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
        body.m_104306_(poseStack, consumer, BarrierRenderer.FULL_BRIGHT, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, alpha);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return this.core;
    }
}
