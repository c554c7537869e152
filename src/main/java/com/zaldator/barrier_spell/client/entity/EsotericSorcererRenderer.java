/*
 * Draws the sorcerer with a player-shaped model and extra layers, and takes over drawing during
 * its entrance. For the first 55 entrance ticks m_7392_ skips the normal render: it draws a fading
 * copy of the model through renderEntranceEntity, then the entrance floor from
 * RisingRingCurioRenderer. After that it runs the normal render and adds the floor while the
 * entrance or its ring is still active. EsotericSorcererRingLayer checks the same entity flags, so
 * the floor and that layer's ring are never drawn in the same frame.
 */
package com.zaldator.barrier_spell.client.entity;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.client.ring.RisingRingCurioRenderer;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Esoteric Sorcerer renderer based on the Player model.
 */
public class EsotericSorcererRenderer extends HumanoidMobRenderer<EsotericSorcererEntity, PlayerModel<EsotericSorcererEntity>> {

    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/esoteric_sorcerer.png");

    public EsotericSorcererRenderer(EntityRendererProvider.Context context) {
        // The model is an EsotericSorcererModel built with slim set to true.
        super(context, new EsotericSorcererModel(context.m_174023_(ModelLayers.f_171166_), true), 0.5F);
        
        EntityModelSet models = context.m_174027_();
        // Layers are added in this order: armor, then held item, then the ring layer, which
        // returns early during the entrance so m_7392_ can draw the floor instead.
        this.m_115326_(new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(models.m_171103_(ModelLayers.f_171167_)),
                new HumanoidModel<>(models.m_171103_(ModelLayers.f_171168_)),
                context.m_266367_()
        ));
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        this.m_115326_(new EsotericSorcererRingLayer(this));
    }

    @Override
    public void m_7392_(EsotericSorcererEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // During the first 55 entrance ticks the normal render is skipped and only the entrance floor is drawn.
        if (entity.isEntranceActive() && entity.getEntranceTick() < 55) {
            int tick = entity.getEntranceTick();
            // The entity fades in from tick 38 to tick 55.
            float alpha = tick < 38 ? 0f : Mth.m_14036_((tick - 38f) / 17f, 0f, 1f);
            // Worked example: at tick 30 alpha is 0, so only the floor is drawn; at tick 47 alpha
            // is (47-38)/17, about 0.53, giving a half-faded model.
            if (alpha > 0) {
                renderEntranceEntity(entity, entityYaw, partialTicks, poseStack, buffer, packedLight, alpha);
            }
            // The floor is drawn after the model at full alpha on every tick of this phase, and
            // the return skips the normal render and its layers.
            RisingRingCurioRenderer.renderTrialEntranceFloor(entity, poseStack, buffer, packedLight, partialTicks, 1f);
            return;
        }

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        // From tick 55 on, the floor stays fully opaque while the entrance is active; once only
        // the ring flag remains, getTrialEntranceRingAlpha sets its opacity.
        if (entity.isEntranceActive() || entity.isTrialEntranceRingActive()) {
            RisingRingCurioRenderer.renderTrialEntranceFloor(entity, poseStack, buffer, packedLight,
                    partialTicks, entity.isEntranceActive() ? 1f : entity.getTrialEntranceRingAlpha());
        }
    }

    private void renderEntranceEntity(EsotericSorcererEntity entity, float entityYaw, float partialTicks,
                                      PoseStack poseStack, MultiBufferSource buffer,
                                      int packedLight, float alpha) {
        // The flag read by m_20145_ is saved, m_6842_ sets it to false while drawing, and the
        // finally block writes the saved value back even if drawing throws.
        boolean wasInvisible = entity.m_20145_();
        entity.m_6842_(false);
        try {
            poseStack.m_85836_();
            poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
            poseStack.m_85837_(0.0, -1.501, 0.0);

            // This path does not go through the parent render, so the model state is set by hand
            // here: limbSwing and limbSwingAmount are 0, and ageInTicks is f_19797_ plus
            // partialTicks.
            this.f_115290_.f_102610_ = entity.m_6162_();
            this.f_115290_.f_102609_ = entity.m_20159_();
            this.f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTicks);
            this.f_115290_.m_6973_(entity, 0.0F, 0.0F, entity.f_19797_ + partialTicks, 0.0F, 0.0F);

            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(this.m_5478_(entity)));
            // The fade alpha goes in as the last colour value; the 1, 1, 1 values leave the
            // texture's colours unchanged.
            this.f_115290_.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, alpha);

            if (alpha >= 1f) {
                for (RenderLayer<EsotericSorcererEntity, PlayerModel<EsotericSorcererEntity>> layer : this.f_115291_) {
                    layer.m_6494_(poseStack, buffer, packedLight, entity, 0.0F, 0.0F, partialTicks,
                            entity.f_19797_ + partialTicks, entityYaw, 0.0F);
                }
            }
            poseStack.m_85849_();
        } finally {
            entity.m_6842_(wasInvisible);
        }
    }

    @Override
    public ResourceLocation m_5478_(EsotericSorcererEntity entity) {
        // The same texture is returned for every entity, so both render paths use one image.
        return TEXTURE;
    }
}
