package com.zaldator.barrier_spell.client.ring;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Ring model used on maids: every pass uses the same render type,
 * instead of the per-pass choice made by {@link RisingRingGeoModel#getRenderType}.
 */
public final class RisingRingMaidGeoModel extends RisingRingGeoModel {
    public RisingRingMaidGeoModel(RisingRingRenderState.Pass renderPass) {
        super(renderPass);
    }

    @Override
    public RenderType getRenderType(RisingRingRenderState animatable, ResourceLocation texture) {
        // Every pass uses the type that the base model gives SIMPLE, including the rune passes.
        return RenderType.m_110488_(texture);
    }
}
