package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Draws the aura as an open translucent cylinder of its radius and colour, as tall as its owner.
 */
public class AuraRenderer extends EntityRenderer<AuraEntity> {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/aura.png");
    private static final int SIDES = 24;

    public AuraRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(AuraEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (!entity.isRenderVisible()) return;
        poseStack.m_85836_();
        // The server moves the aura onto its owner one tick late, so a player owner known to this
        // client is followed directly; other owners fall back to the aura's own position.
        Player owner = entity.getOwnerUUID().map(entity.m_9236_()::m_46003_).orElse(null);
        float height = 2.0f;
        if (owner != null) {
            poseStack.m_85837_(
                    Mth.m_14139_(partialTicks, owner.f_19790_, owner.m_20185_()) - Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                    Mth.m_14139_(partialTicks, owner.f_19791_, owner.m_20186_()) - Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                    Mth.m_14139_(partialTicks, owner.f_19792_, owner.m_20189_()) - Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_()));
            height = owner.m_20206_();
        }
        float radius = entity.getRadius();
        // Fades out over the last 20 ticks and toward the top edge; the texture scrolls upward.
        float alpha = 0.35f * Mth.m_14036_(entity.getDuration() / 20.0f, 0.0f, 1.0f);
        float scroll = -(entity.f_19797_ + partialTicks) * 0.02f;
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        for (int i = 0; i < SIDES; i++) {
            float a0 = (float) Math.PI * 2.0f * i / SIDES;
            float a1 = (float) Math.PI * 2.0f * (i + 1) / SIDES;
            float x0 = Mth.m_14089_(a0) * radius;
            float z0 = Mth.m_14031_(a0) * radius;
            float x1 = Mth.m_14089_(a1) * radius;
            float z1 = Mth.m_14031_(a1) * radius;
            float u0 = (float) i / SIDES;
            float u1 = (float) (i + 1) / SIDES;
            BarrierRenderer.vertex(consumer, pose, x0, 0.0f, z0, u0, scroll + 1.0f, entity.getColor(), alpha);
            BarrierRenderer.vertex(consumer, pose, x0, height, z0, u0, scroll, entity.getColor(), 0.0f);
            BarrierRenderer.vertex(consumer, pose, x1, height, z1, u1, scroll, entity.getColor(), 0.0f);
            BarrierRenderer.vertex(consumer, pose, x1, 0.0f, z1, u1, scroll + 1.0f, entity.getColor(), alpha);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(AuraEntity entity) {
        return TEXTURE;
    }
}
