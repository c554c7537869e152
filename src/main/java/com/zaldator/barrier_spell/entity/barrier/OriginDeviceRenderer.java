/*
 * Reuses AutoDeviceRenderer's drawing for OriginDeviceEntity and only passes a different texture
 * path to its constructor.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * The same floating cannon as the auto devices, with its own texture.
 */
public class OriginDeviceRenderer extends AutoDeviceRenderer<OriginDeviceEntity> {
    public OriginDeviceRenderer(EntityRendererProvider.Context context) {
        super(context, BarrierSpell.prefix("textures/entity/origin_device.png"));
    }
}
