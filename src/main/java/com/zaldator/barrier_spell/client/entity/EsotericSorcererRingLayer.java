/*
 * Draws the sorcerer's rising ring through RisingRingCurioRenderer.renderDirect.
 * EsotericSorcererRenderer adds this layer last. m_6494_ draws nothing while the entrance or its
 * trial ring is active, or when shouldRenderRing is false, so this ring and the renderer's
 * entrance floor never appear together.
 */
package com.zaldator.barrier_spell.client.entity;

import com.zaldator.barrier_spell.client.ring.RisingRingCurioRenderer;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/** Renders the rising ring around the Esoteric Sorcerer outside the entrance sequence. */
public final class EsotericSorcererRingLayer
        extends RenderLayer<EsotericSorcererEntity, PlayerModel<EsotericSorcererEntity>> {

    public EsotericSorcererRingLayer(RenderLayerParent<EsotericSorcererEntity, PlayerModel<EsotericSorcererEntity>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        EsotericSorcererEntity entity, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // While the entrance or its ring is active, EsotericSorcererRenderer#m_7392_ draws the entrance floor instead.
        if (entity.isEntranceActive() || entity.isTrialEntranceRingActive()) {
            return;
        }
        // This check comes after the entrance flags, so a ring asked for by shouldRenderRing stays
        // hidden until the entrance and its ring are both over.
        if (!entity.shouldRenderRing()) {
            return;
        }

        RisingRingCurioRenderer.renderDirect(entity, poseStack, buffer, packedLight, partialTick);
    }
}
