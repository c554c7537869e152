/*
 * Renders the auto arrow projectile through the shared AutoArrowRenderer, shrinking its model to
 * half size on every axis.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class AutoArrowProjectileRenderer extends AutoArrowRenderer<AutoArrowProjectile> {
    public AutoArrowProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void applyModelScale(AutoArrowProjectile entity, PoseStack poseStack) {
        poseStack.m_85841_(0.5f, 0.5f, 0.5f);
    }
}
