package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Draws a magic arrow as two crossed quads, one block long, laid along its motion. Subclasses
 * change the texture and the size through applyModelScale.
 */
public class AutoArrowRenderer<T extends Projectile> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/auto_arrow_magic.png");

    public AutoArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_252880_(0.0f, entity.m_20206_() * 0.5f, 0.0f);
        Vec3 motion = entity.m_20184_();
        // Turns local +Z onto the motion. A resting arrow has no direction and keeps +Z.
        if (motion.m_82556_() > 1.0E-6D) {
            Vec3 dir = motion.m_82541_();
            poseStack.m_252781_(new Quaternionf().rotationTo(0.0f, 0.0f, 1.0f, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_));
        }
        applyModelScale(entity, poseStack);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(m_5478_(entity)));
        PoseStack.Pose pose = poseStack.m_85850_();
        // U runs along the length from tail to tip; the quads are a quarter block wide.
        float w = 0.125f;
        BarrierRenderer.vertex(consumer, pose, -w, 0.0f, -0.5f, 0.0f, 1.0f, 0xFFFFFF, 1.0f);
        BarrierRenderer.vertex(consumer, pose, w, 0.0f, -0.5f, 0.0f, 0.0f, 0xFFFFFF, 1.0f);
        BarrierRenderer.vertex(consumer, pose, w, 0.0f, 0.5f, 1.0f, 0.0f, 0xFFFFFF, 1.0f);
        BarrierRenderer.vertex(consumer, pose, -w, 0.0f, 0.5f, 1.0f, 1.0f, 0xFFFFFF, 1.0f);
        BarrierRenderer.vertex(consumer, pose, 0.0f, -w, -0.5f, 0.0f, 1.0f, 0xFFFFFF, 1.0f);
        BarrierRenderer.vertex(consumer, pose, 0.0f, w, -0.5f, 0.0f, 0.0f, 0xFFFFFF, 1.0f);
        BarrierRenderer.vertex(consumer, pose, 0.0f, w, 0.5f, 1.0f, 0.0f, 0xFFFFFF, 1.0f);
        BarrierRenderer.vertex(consumer, pose, 0.0f, -w, 0.5f, 1.0f, 1.0f, 0xFFFFFF, 1.0f);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Called after the arrow is turned along its motion; full size by default.
     */
    protected void applyModelScale(T entity, PoseStack poseStack) {
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TEXTURE;
    }
}
