package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws a device as the floating cannon model, centred on its box and aimed by its rotation.
 * Devices with hidden ticks left are not drawn, so staggered devices appear one by one.
 */
public class AutoDeviceRenderer<T extends AutoDeviceEntity> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/auto_device.png");

    private final FloatingCannonModel model;
    private final ResourceLocation texture;

    public AutoDeviceRenderer(EntityRendererProvider.Context context) {
        this(context, TEXTURE);
    }

    protected AutoDeviceRenderer(EntityRendererProvider.Context context, ResourceLocation texture) {
        super(context);
        this.model = new FloatingCannonModel(context.m_174023_(FloatingCannonModel.LAYER_LOCATION));
        this.texture = texture;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity.getHiddenTicks() > 0) return;
        poseStack.m_85836_();
        poseStack.m_252880_(0.0f, entity.m_20206_() * 0.5f, 0.0f);
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14189_(partialTicks, entity.f_19860_, entity.m_146909_());
        this.model.m_6973_(entity, 0.0f, 0.0f, entity.f_19797_ + partialTicks, yaw, pitch);
        this.model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110473_(m_5478_(entity))), BarrierRenderer.FULL_BRIGHT, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return this.texture;
    }
}
