package net.minecraft.client.renderer.entity;
// Stand-in for Minecraft 1.20.1's LivingEntityRenderer: only the members this mod calls or overrides; render posts
// RenderLivingEvent.Pre/Post like Forge, poses the model, draws it translucent with its texture, then each layer.

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** model */
    protected M f_115290_;
    /** layers */
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffer, packedLight))) {
            return;
        }
        poseStack.m_85836_();
        f_115290_.f_102609_ = entity.m_20159_();
        f_115290_.f_102610_ = entity.m_6162_();
        float age = entity.f_19797_ + partialTick;
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_85837_(0.0D, -1.501D, 0.0D);
        f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTick);
        // Limb swing, head yaw and head pitch are passed as zero, where Minecraft derives them
        // from the entity's walk animation and head rotation; body rotation and the hurt overlay
        // are skipped too.
        f_115290_.m_6973_(entity, 0.0F, 0.0F, age, 0.0F, 0.0F);
        if (!entity.m_20145_()) {
            f_115290_.m_7695_(poseStack, buffer.m_6299_(new RenderType("entity_cutout_no_cull", m_5478_(entity))), packedLight,
                    OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        if (!entity.m_5833_()) {
            for (RenderLayer<T, M> layer : f_115291_) {
                layer.m_6494_(poseStack, buffer, packedLight, entity, 0.0F, 0.0F, partialTick, age, 0.0F, 0.0F);
            }
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffer, packedLight));
    }
}
