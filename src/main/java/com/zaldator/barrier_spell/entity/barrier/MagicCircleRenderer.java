/*
 * Draws any AbstractMagicCircleEntity subtype as one textured square. The square is turned first
 * to the camera's orientation, then spun in its own plane, and tinted with the entity's raw colour
 * at 0.9 alpha. All subtypes share the texture; only the colour differs.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared by the three magic circle entity types: a spinning circle in the circle's colour that
 * always faces the camera, since the target it aims at is only known to the server.
 */
public class MagicCircleRenderer<T extends AbstractMagicCircleEntity> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/magic_circle.png");

    public MagicCircleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // The camera rotation comes first, so the later spin stays in the square's own plane and
        // the circle keeps facing the viewer.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // At 4 degrees per tick, the circle makes a quarter turn every 22.5 ticks and a full turn
        // every 90.
        poseStack.m_252781_(Axis.f_252403_.m_252977_((entity.f_19797_ + partialTicks) * 4.0f));
        // DEFAULT_SIZE is the half width, so the circle is one block across.
        BarrierRenderer.square(poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), AbstractMagicCircleEntity.DEFAULT_SIZE, entity.getColorRaw(), 0.9f);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TEXTURE;
    }
}
